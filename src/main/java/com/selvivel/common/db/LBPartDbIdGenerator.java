/*
 * Hands out ids per prefix and id name from in-memory blocks that the DAO reserves in the
 * database, refilling a counter when its block runs empty. At start, the enum's single instance
 * seeds a counter for each stored key, then overlays any blocks this server saved at its last
 * shutdown. It also registers a hook that saves unused blocks and stops further ids from being
 * handed out. Each counter is its own lock, shared by id generation and by the save.
 */
package com.selvivel.common.db;

import com.selvivel.common.config.PjaDefaultConfigInitializer;
import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.config.reader.ConfigSimpleReader;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 负载均衡分库Id生成器
 */
public enum LBPartDbIdGenerator
{
    INSTANCE;

    private final Logger logger = LoggerFactory.getLogger(LBPartDbIdGenerator.class);

    private LBPartDbIdGenDao dao = new LBPartDbIdGenDao();

    /**
     * Keyed by prefix$#$name; keys are only added in the constructor, so names stored later stay
     * unknown until restart.
     */
    private ConcurrentHashMap<String, IdInfo> counters = new ConcurrentHashMap<String, IdInfo>();

    /**
     * Once persistData clears it, it is never set again, so every later request gets -1.
     */
    private volatile boolean enabled = true;

    LBPartDbIdGenerator()
    {
        try
        {
            ArrayList<String> idnames = this.dao.getIdNameList(); // 冷启动, 初始化IdName

            for (String idName : idnames)
            {
                this.counters.put(idName, new IdInfo(idName, 0L, 0));
            }
        }
        catch (DbException e)
        {
            // With no names loaded, every later request finds no counter and gets -1.
            this.logger.error("", e);
        }

        // Runs after the map is filled, since saved blocks are only applied to keys already
        // present.
        loadPersistData();

        PjaDefaultConfigInitializer.addShutdownHook(new Runnable()
        {
            public void run()
            {
                ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
                try
                {
                    LBPartDbIdGenerator.this.persistData(reader.getServerId());
                }
                catch (DbException e)
                {
                    LBPartDbIdGenerator.this.logger.error(e.getMessage(), e);
                }
            }
        });
    }

    /**
     * 载入持久化数据数据
     */
    private void loadPersistData()
    {
        ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();

        loadPersistData(reader.getServerId());
    }

    /**
     * Returns -1 for an unknown key, after the save, or when the database gives no block;
     * otherwise it increments the counter and returns its id. Example: a block with currentId
     * 20,000,500 and count 100 yields 20,000,501 first.
     */
    private long genNewId(String partDbPrefix, String idName)
    {
        LBPartDbIdGenerator.IdInfo ii = this.counters.get(partDbPrefix + "$#$" + idName);
        if (ii == null)
        {
            return -1L;
        }
        synchronized (ii)
        {
            // Checked under the lock that persistData also takes, so no id is handed out from a
            // range while or after it is saved.
            if (!this.enabled)
            {
                this.logger.error("invalid operation:can Not gen new id after persist!");
                return -1L;
            }
            if (ii.useableCount == 0)
            {
                // The refill runs while holding the lock, so other threads asking for the same key
                // wait for the database round trip.
                fillIdInfo(ii, partDbPrefix, idName);
                if (ii.useableCount == 0)
                {
                    return -1L;
                }
            }
            ii.useableCount -= 1;
            ii.currentId += 1L;
            return ii.currentId;
        }
    }

  
    public int next(String partDbPrefix, String idName)
    {
        // Returns the id narrowed to int; nextBigId keeps the full long.
        return (int) genNewId(partDbPrefix, idName);
    }

    public long nextBigId(String partDbPrefix, String idName)
    {
        return genNewId(partDbPrefix, idName);
    }

    /** 填充Id可用信息 */
    private void fillIdInfo(IdInfo ii, String partDbPrefix, String idName)
    {
        Pair<Integer, Integer> idStepPair = this.dao.getUseableIdInfo(partDbPrefix, idName);
        if (idStepPair != null)
        {
            ii.currentId = idStepPair.getLeft();
            ii.useableCount = idStepPair.getRight();
        }
    }

    /**
     * Saved entries for keys not in the map are dropped.
     */
    private void loadPersistData(String server)
    {
        ArrayList<IdInfo> idItems = this.dao.loadPersistData(server);
        for (IdInfo pii : idItems)
        {
            IdInfo ii = this.counters.get(pii.idName);
            if (ii != null)
            {
                ii.useableCount = pii.useableCount;
                ii.currentId = pii.currentId;
            }
        } // end for
    }

    private void persistData(String server) throws DbException
    {
        // Set before saving so that no id handed out later can clash with the saved ranges.
        this.enabled = false;
        this.dao.persistData(this.counters, server);
    }

    /**
     * currentId is the last id handed out, and useableCount is how many more follow it in the
     * block.
     */
    static class IdInfo
    {
        private String idName;
        private long currentId;
        private int useableCount;

        public IdInfo(String idName, long currentId, int useableCount)
        {
            this.idName = idName;
            this.currentId = currentId;
            this.useableCount = useableCount;
        }

        public String getIdName()
        {
            return this.idName;
        }

        public long getCurrentId()
        {
            return this.currentId;
        }

        public int getUseableCount()
        {
            return this.useableCount;
        }
    }
}
