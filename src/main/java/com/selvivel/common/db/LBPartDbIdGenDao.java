/*
 * Hands out blocks of ids to the generator, spread over the part databases by weighted round
 * robin, with the state kept in one database row per prefix and id name. getUseableIdInfo locks
 * that row, repairs and checks its offset and weight lists against the current part database
 * count, picks a database, reserves a block of up to Step ids inside that database's range, and
 * writes the row back in one transaction. Each part database owns PART_DB_UNIT ids starting at its
 * index times that unit. persistData and loadPersistData save and reload one server's unused
 * blocks across restarts.
 */
package com.selvivel.common.db;

import com.selvivel.common.Utility;
import com.selvivel.common.config.PjaDefaultConfigInitializer;
import com.selvivel.common.loadbalance.LBSelector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LBPartDbIdGenDao
{
    /**
     * Manual run: loads config files and prints one id taken from the generator.
     */
    public static void main(String[] args)
    {
        PjaDefaultConfigInitializer.init("C:/home/pja/config/ttq_local.xml;C:/home/pja/config/db_config.xml");
        int id = LBPartDbIdGenerator.INSTANCE.next("ttq", "TTQ");
        System.out.println(id);
    }

    private static final Logger logger = LoggerFactory.getLogger(LBPartDbIdGenDao.class);

    /**
     * Keys are built as prefix, the $#$ marker and id name, the same form the generator uses for
     * its counter map.
     */
    private static final String SELECT_ALL_ID_INFO = "select concat(PartDbPrefix, '$#$',IdName) from LBPartDbIDGenInfo;";
    /**
     * For update locks the row until commit, so servers sharing the database cannot reserve the
     * same block.
     */
    private static final String SELECT_ID_INFO     = "select CurrentIdsOffset,Weights,Step,WRR_Cursor,WRR_CurrentWeight from LBPartDbIDGenInfo where PartDbPrefix = ? and IdName = ? for update;";
    private static final String UPDATE_ID_INFO     = "update LBPartDbIDGenInfo set CurrentIdsOffset = ?,Weights=?,WRR_Cursor=?,WRR_CurrentWeight=? where PartDbPrefix = ? and IdName = ?";

    /**
     * Replace into overwrites an earlier saved row for the same key, so saving twice keeps only
     * the latest block.
     */
    private static final String INSERT_SERVER_ID_INFO_PERSIST  = "replace into LBPartDbIDGenInfoPersist(Server, PartDbPrefix, IdName, UseableCount, CurrentId) values(?, ?, ?, ?, ?)";
    private static final String SELECT_SERVER_ID_INFO_PERSIST  = "select concat(PartDbPrefix, '$#$',IdName) as DbPrefixAndIdName, UseableCount, CurrentId from LBPartDbIDGenInfoPersist where Server = ? for update";
    private static final String DELETE_SERVER_ID_INFO_PERSIST  = "delete from LBPartDbIDGenInfoPersist where Server = ?";

    private final static int DEFAULT_OFFSET = 0;
    /**
     * A weight of 0 keeps a database out of the round robin; AVAILABLE_WEIGHT is given to one
     * database when none is selectable.
     */
    private final static int UNAVAILABLE_WEIGHT = 0;
    private final static int AVAILABLE_WEIGHT = 1;

    /**
     * Offsets run from 0 to PART_DB_UNIT - 1 inside a part database, and a database whose offset
     * reaches that last value is switched off.
     */
    private final int PART_DB_UNIT = 10000000; // 每个PartDb的Id区间大小

    private final PjaDbManager dbManager = PjaDbManager.getWorkDb();

    /**
     * Returns every stored key in prefix$#$name form; the generator seeds its counters from this
     * list.
     */
    public ArrayList<String> getIdNameList() throws DbException
    {
        return dbManager.executeQuery_ObjectList(SELECT_ALL_ID_INFO, ScalarResultBuilder.stringResultBuilder);
    }

    /**
     * Returns the id one below the block and the number of ids that follow it, or null on any
     * failure or when no database is selected; on null the caller's counter stays empty.
     */
    public Pair<Integer, Integer> getUseableIdInfo(String partDbPrefix, String idname)
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Pair<Integer, Integer> idStepPair = null;
        try
        {
            conn = dbManager.getConnection();
            conn.setAutoCommit(false);

            stmt = conn.prepareStatement(SELECT_ID_INFO);
            stmt.setString(1, partDbPrefix);
            stmt.setString(2, idname);
            rs = stmt.executeQuery();
            rs.next();
            LBPartDbIdGeneratorEntity e = LBPartDbIdGeneratorEntity_BUILDER.build(rs);

            int partDbCount = PjaDbManager.getPartDbCount(partDbPrefix);

            // 数据修正及校验
            fixDataAndValidate(partDbCount, e);

            // Runs after the repair, so the weights list has exactly partDbCount entries.
            int selectedPartDbIndex = getPartDbIndexByWRR(partDbCount, e);
            if (selectedPartDbIndex >= 0)
            {
                idStepPair = getCurrentIdAndStep(e, selectedPartDbIndex);
            }

            // The row is written back even when nothing was selected, so the advanced cursor and
            // the repaired lists are kept.
            stmt.close();
            stmt = conn.prepareStatement(UPDATE_ID_INFO);
            stmt.setString(1, e.getCurrentIdsOffset());
            stmt.setString(2, e.getWeights());
            stmt.setInt(3, e.getWRR_Cursor());
            stmt.setInt(4, e.getWRR_CurrentWeight());
            stmt.setString(5, partDbPrefix);
            stmt.setString(6, idname);
            stmt.execute();

            // Commit also releases the row lock taken by the select.
            conn.commit();
        }
        catch (Exception ex)
        {
            // Any error, including the validation exceptions, undoes every change to the row and
            // yields null.
            try
            {
                conn.rollback();
            }
            catch (Exception e2)
            {
            }
            idStepPair = null;
            logger.error("getUseableIdInfo error :", ex);
        }
        finally
        {
            PjaDbManager.releaseDbResource(rs, stmt, conn);
        }
        return idStepPair;
    }

    /**
     * Repair must come first: validate only checks list sizes, which fixData pads up to
     * partDbCount.
     */
    private void fixDataAndValidate(int partDbCount, LBPartDbIdGeneratorEntity e)
    {
        fixData(partDbCount, e);
        validate(partDbCount, e);
    }

    /** 数据修正 */
    private LBPartDbIdGeneratorEntity fixData(int partDbCount, LBPartDbIdGeneratorEntity e)
    {
        ArrayList<Integer> currentIdsOffset = e.getCurrentIdsOffsetIntArr();
        ArrayList<Integer> weights = e.getWeightsIntArr();
        int currentIdsOffsetArrSize = currentIdsOffset.size();
        int weightsIntArrSize = weights.size();

        // 修正, 补全偏移量列表
        if (currentIdsOffsetArrSize < partDbCount)
        {
            for (int i = currentIdsOffsetArrSize; i < partDbCount; i++)
            {
                currentIdsOffset.add(DEFAULT_OFFSET);
            }
        }

        // 修正, 已经用超的PartDb, 将weight置0
        currentIdsOffsetArrSize = currentIdsOffset.size();
        for (int i = 0; i < currentIdsOffsetArrSize; i++)
        {
            int currentIdOffset = currentIdsOffset.get(i);
            // An offset of PART_DB_UNIT - 1 counts as full, since getCurrentIdAndStep never moves
            // an offset past that value.
            if (currentIdOffset + 1 >= PART_DB_UNIT)
            {
                weights.set(i, UNAVAILABLE_WEIGHT);
            }
        }

        // 修正, 补全weight列表
        if (weightsIntArrSize < partDbCount)
        {
            for (int i = weightsIntArrSize; i < partDbCount; i++)
            {
                weights.add(UNAVAILABLE_WEIGHT);
            }
        }
        // The lists are local copies parsed from the strings, so they must be written back before
        // fixAvailableWeight parses them again.
        e.setCurrentIdsOffset(Utility.collectionToStringWithSplitor(currentIdsOffset, LBPartDbIdGeneratorEntity.separator));
        e.setWeights(Utility.collectionToStringWithSplitor(weights, LBPartDbIdGeneratorEntity.separator));
        fixAvailableWeight(partDbCount, e);
        return e;
    }

    /** 负载均衡调度 使用 */
    private void fixAvailableWeight(int partDbCount, LBPartDbIdGeneratorEntity e)
    {
        ArrayList<Integer> currentIdsOffset = e.getCurrentIdsOffsetIntArr();
        ArrayList<Integer> weights = e.getWeightsIntArr();
        boolean hasAvailableWeight = false; // 有可用weight
        int availableWeightIndex = -1; // 可用weight位置
        for (int i = 0; i < partDbCount; i++)
        {
            if (weights.get(i) == UNAVAILABLE_WEIGHT)
            {
                if (availableWeightIndex == -1 && currentIdsOffset.get(i) + 1 < PART_DB_UNIT)
                {
                    availableWeightIndex = i;
                }
            }
            else if (weights.get(i) > UNAVAILABLE_WEIGHT)
            {
                hasAvailableWeight = true;
            }
        }

        // 无可用weight时修正
        if (!hasAvailableWeight)
        {
            weights.set(availableWeightIndex, AVAILABLE_WEIGHT);
        }
        e.setWeights(Utility.collectionToStringWithSplitor(weights, LBPartDbIdGeneratorEntity.separator));
    }

    /** 数据校验 */
    private void validate(int partDbCount, LBPartDbIdGeneratorEntity e)
    {
        ArrayList<Integer> currentIdsOffset = e.getCurrentIdsOffsetIntArr();
        ArrayList<Integer> weights = e.getWeightsIntArr();
        int currentIdsOffsetArrSize = currentIdsOffset.size();
        int weightsIntArrSize = weights.size();

        if (currentIdsOffsetArrSize != weightsIntArrSize)
        {
            throw new IllegalArgumentException(
                String.format("Argument entity.getCurrentIdsOffsetIntArr().size:%s unequal to entity.getWeightsIntArr().size():%s! ", currentIdsOffsetArrSize, weightsIntArrSize));
        }

        if (currentIdsOffsetArrSize != partDbCount)
        {
            throw new IllegalArgumentException(String.format("Argument entity.getCurrentIdsOffsetIntArr().size:%s unequal to partDbCount:%s!", currentIdsOffsetArrSize, partDbCount));
        }
    }

    /**
     * Reserves up to Step ids in the chosen database and moves its offset forward by the reserved
     * count. Example: index 2, offset 500 and step 100 give base id 20,000,500 and new offset 600,
     * and the generator then hands out 20,000,501 to 20,000,600.
     */
    private Pair<Integer, Integer> getCurrentIdAndStep(LBPartDbIdGeneratorEntity e, int selectedPartDbIndex)
    {
        ArrayList<Integer> currentIdsOffset = e.getCurrentIdsOffsetIntArr();
        int step = e.getStep();
        Integer currentIdOffset = currentIdsOffset.get(selectedPartDbIndex);

        // 修正Step, 不超出当前PartDb的Id区间
        if (currentIdOffset + step >= PART_DB_UNIT)
        {
            step = PART_DB_UNIT - currentIdOffset - 1;
        }

        // The base is one below the first id handed out, because the generator increments before
        // returning.
        int currentId = currentIdOffset + selectedPartDbIndex * PART_DB_UNIT;// 分库偏移量
        currentIdsOffset.set(selectedPartDbIndex, currentIdOffset + step);
        e.setCurrentIdsOffset(Utility.collectionToStringWithSplitor(currentIdsOffset, LBPartDbIdGeneratorEntity.separator));
        return Pair.of(currentId, step);
    }

    /**
     * The cursor and current weight are read from the row and written back to it, so the round
     * robin carries on across calls and across servers sharing the row. The caller treats a
     * negative index as no selection.
     */
    private int getPartDbIndexByWRR(int partDbCount, LBPartDbIdGeneratorEntity e)
    {
        ArrayList<Integer> weights = e.getWeightsIntArr();

        if (weights.size() > partDbCount)
        {
            throw new IllegalArgumentException(String.format("Argument weights.size:%s is larger than partDbCount:%s", weights.size(), partDbCount));
        }
        // 加权轮询负载均衡调度
        LBSelector lbs = new LBSelector(partDbCount, weights);
        lbs.setCursor(e.getWRR_Cursor());
        lbs.setCurrentWeight(e.getWRR_CurrentWeight());

        int selectedPartDbIndex = lbs.loadBalanceSelect();
        e.setWRR_Cursor(lbs.getCursor());
        e.setWRR_CurrentWeight(lbs.getCurrentWeight());
        return selectedPartDbIndex;
    }

    /**
     * Maps the selected columns onto an entity; prefix and id name are not read, since the caller
     * already has them.
     */
    public static final ResultObjectBuilder<LBPartDbIdGeneratorEntity> LBPartDbIdGeneratorEntity_BUILDER = new ResultObjectBuilder<LBPartDbIdGeneratorEntity>()
    {

        @Override
        public LBPartDbIdGeneratorEntity build(ResultSet rs) throws SQLException
        {
            LBPartDbIdGeneratorEntity e = new LBPartDbIdGeneratorEntity();
            e.setCurrentIdsOffset(rs.getString("CurrentIdsOffset"));
            e.setWeights(rs.getString("Weights"));
            e.setStep(rs.getInt("Step"));
            e.setWRR_Cursor(rs.getInt("WRR_Cursor"));
            e.setWRR_CurrentWeight(rs.getInt("WRR_CurrentWeight"));
            return e;
        }
    };

    /**
     * Reads this server's unused ranges and deletes them in the same transaction, so each saved
     * range is loaded only once. On failure it rolls back and returns an empty list, so the kept
     * ranges are loaded by the next start and not handed out twice.
     */
    public ArrayList<LBPartDbIdGenerator.IdInfo> loadPersistData(String server)
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<LBPartDbIdGenerator.IdInfo> idItems = new ArrayList<>();
        try
        {
            conn = PjaDbManager.getWorkDb().getConnection();
            conn.setAutoCommit(false);
            stmt = conn.prepareStatement(SELECT_SERVER_ID_INFO_PERSIST);
            stmt.setString(1, server);
            rs = stmt.executeQuery();

            while (rs.next())
            {
                // The key column has the same prefix$#$name form as the generator's counter keys.
                idItems.add(new LBPartDbIdGenerator.IdInfo(rs.getString("DbPrefixAndIdName"), rs.getLong("CurrentId"), rs.getInt("UseableCount")));
            }

            stmt.close();
            stmt = conn.prepareStatement(DELETE_SERVER_ID_INFO_PERSIST);

            stmt.setString(1, server);
            stmt.execute();

            conn.commit();
        }
        catch (Exception ex)
        {
            try
            {
                conn.rollback();
            }
            catch (Exception e2)
            {
            }
            idItems.clear();
            logger.error("load id persist info error :", ex);
        }
        finally
        {
            PjaDbManager.releaseDbResource(rs, stmt, conn);
        }
        return idItems;
    }

    /**
     * Saves each counter that still has ids as a row for this server, splitting the key back into
     * prefix and id name on the $#$ marker. Empty counters are skipped and get no saved row. A
     * DbException ends the loop, and rows saved before it stay saved.
     */
    public void persistData(ConcurrentHashMap<String, LBPartDbIdGenerator.IdInfo> counters, String server) throws DbException
    {
        for (Map.Entry<String, LBPartDbIdGenerator.IdInfo> en : counters.entrySet())
        {
            // Under the generator's lock, so an id being handed out is counted before the save.
            synchronized (en.getValue())
            {
                int useableCount = en.getValue().getUseableCount();
                if (useableCount > 0)
                {
                    String[] key = en.getKey().split("\\$#\\$");
                    dbManager.executeCommand(INSERT_SERVER_ID_INFO_PERSIST, new Object[] { server, key[0], key[1], useableCount, en.getValue().getCurrentId() });
                }
            }
        }
    }
}
