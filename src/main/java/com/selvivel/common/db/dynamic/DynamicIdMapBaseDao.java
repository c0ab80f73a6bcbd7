/*
 * Keeps, per table prefix, a mapping-table DAO and an in-memory list of per-part id counts, and
 * places new ids on the part table with the smallest count. The constructor reads every
 * DynamicIDMapBase row from the work database and recounts rows where the stored counts are
 * missing or no longer match the part-table layout. mapTableIndex returns an existing mapping or
 * creates one on the least-counted part, while mapTableIndexs only reads. writeIncreaseBackToDb
 * adds the local increases to the stored counts with a compare-and-set update, retrying until it
 * succeeds.
 */
package com.selvivel.common.db.dynamic;

import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.TableMapperHelper;
import com.selvivel.common.db.mapper.KeyTableMapperResult;
import com.selvivel.query.db.SingleTableDbQueryExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DynamicIdMapBaseDao {
    public static final String separator = ";";

    private PjaDbManager pjaDbManager;

    /**
     * key是tablePrefix
     */
    private Map<String, List<DynamicIdCount>> tablePrefix2IdCounts;

    /**
     * One mapping-table DAO per table prefix; a prefix absent here makes both mapping methods
     * throw.
     */
    private Map<String, DynamicIdMapDao> tablePrefix2IdMapDao;

    public DynamicIdMapBaseDao() throws Exception {
        pjaDbManager = PjaDbManager.getWorkDb();
        tablePrefix2IdCounts = new ConcurrentHashMap<>();
        tablePrefix2IdMapDao = new ConcurrentHashMap<>();
        initIDMapBase();
    }

    private String SELECT_ALL_INFO = " select * from DynamicIDMapBase";

    private final static String INIT_ID_COUNTS = " update DynamicIDMapBase set IdCounts = ? where TablePrefix = ? ";

    private void initIDMapBase() throws Exception {
        List<DynamicIdMapBase> idMapInfoList = pjaDbManager.executeQuery_ObjectList(SELECT_ALL_INFO, DynamicIdMapBase.IdMapInfo_Builder);
        for (DynamicIdMapBase idMapInfo : idMapInfoList) {
            tablePrefix2IdMapDao.put(idMapInfo.getTablePrefix(),
                    new DynamicIdMapDao(idMapInfo.getIdMapDbName(), idMapInfo.getIdMapTableName()));
            // Must run before the put below: fillIdCounts may rewrite the row's count string, and
            // getIdCountsList then parses the recomputed value.
            fillIdCounts(idMapInfo);
            tablePrefix2IdCounts.put(idMapInfo.getTablePrefix(), idMapInfo.getIdCountsList());
        }
    }

    /**
     * 填充IdCount数据。
     *
     * @param idMapInfo
     * @throws Exception
     */
    private void fillIdCounts(DynamicIdMapBase idMapInfo) throws Exception {
        boolean needInitFromDb = false;
        String partDbPrefix = idMapInfo.getPartDbPrefix();
        String tablePrefix = idMapInfo.getTablePrefix();
        String idCounts = idMapInfo.getIdCounts();
        /**
         * 如果是第一次部署，初始化IDCount
         */
        if (idCounts == null) {
            needInitFromDb = true;
        }
        List<KeyTableMapperResult> mapperResults = TableMapperHelper.getInstance().getAllPartTable(partDbPrefix, tablePrefix);
        /**
         * 如果分库分表配置信息改变，初始化IDCount
         */
        if (idCounts != null) {
            List<DynamicIdCount> idCountList = idMapInfo.getIdCountsList();
            // getIdCountsList drops non-numeric pieces, so a malformed entry also shortens the
            // list and forces a recount, as does adding or removing a part table.
            if (idCountList.size() != mapperResults.size()) {
                needInitFromDb = true;
            }
        }
        if (needInitFromDb) {
            List<DynamicIdCount> idCountList = new ArrayList<>();
            for (KeyTableMapperResult mapperResult : mapperResults) {
                // Each part lives in the database named partDbPrefix plus the result's db postfix;
                // its row count from selectCount(null) seeds that part's DynamicIdCount, in the
                // same order as mapperResults.
                SingleTableDbQueryExecutor executor = new SingleTableDbQueryExecutor(
                        PjaDbManager.getDb(partDbPrefix + mapperResult.getDbPostfix()), mapperResult.getTableName());
                long idAmount = executor.selectCount(null);
                DynamicIdCount idCount = new DynamicIdCount(idAmount);
                idCountList.add(idCount);
            }
            // Sets the new string on idMapInfo itself, so the caller sees the recount and the
            // update below stores the same string.
            idMapInfo.setIdCountsList(idCountList);
            pjaDbManager.executeCommand(INIT_ID_COUNTS, new Object[]{idMapInfo.getIdCounts(), idMapInfo.getTablePrefix()});
        }
    }

    /**
     * 通过IDCount最少的index
     *
     * @param tablePrefix
     * @return
     */
    private int genTableIndexByMinCount(String tablePrefix) {
        // Stays -1 when the prefix has no count list or the list is empty, and that value is
        // returned.
        int minCountTableIndex = -1;
        List<DynamicIdCount> idCountList = tablePrefix2IdCounts.get(tablePrefix);
        if (idCountList == null || idCountList.isEmpty())
            return minCountTableIndex;
        // Locking the shared list makes finding the minimum and increasing it one step for callers
        // of this method, so two of them cannot both pick from the same counts.
        synchronized (idCountList) {
            long minCount = idCountList.get(0).getTotalCount();
            minCountTableIndex = 0;
            /* 找出目前的IdCount最小的index */
            for (int i = 0; i < idCountList.size(); i++) {
                // Strict comparison keeps the first minimum on ties: totals 5, 3, 3 pick index 1.
                if (minCount > idCountList.get(i).getTotalCount()) {
                    minCountTableIndex = i;
                    minCount = idCountList.get(i).getTotalCount();
                }
            }
            //IDcount本地加1
            idCountList.get(minCountTableIndex).increase();
        }
        return minCountTableIndex;
    }

    /**
     * 1 查缓存//DB //2 查没有 new一个
     *
     * @param id
     * @param tablePrefix
     * @return
     * @throws Exception
     */
    public int mapTableIndex(int id, String tablePrefix) throws Exception {
        DynamicIdMapDao idMapDao = tablePrefix2IdMapDao.get(tablePrefix);
        if (idMapDao == null) {
            throw new RuntimeException("not exist tablePrefix:" + tablePrefix);
        }
        //先查找映射表的缓存，有没有tablePrefix、id的映射记录
        Integer tableIndex = idMapDao.selectTableIndex(id);
        //如果没查到，通过最小的IDCount，获取TableIndex(表分片索引)
        if (tableIndex == null) {
            tableIndex = genTableIndexByMinCount(tablePrefix);
            //查询未命中，需要把映射插入到数据库中
            //如果插入成功需要把缓冲也放入
            if (!idMapDao.insertTopicIdMap(id, tableIndex)) {
                tableIndex = idMapDao.selectTableIndex(id); //如果没插入成功，需要再查询一遍
                if (tableIndex == null) {
                    throw new RuntimeException("主从库问题引起的数据不一致异常。。。。");
                }
            }
        }
        return tableIndex;
    }

    /**
     * 1 查缓存//DB //2 查没有（不需要new）
     *
     * @param idList
     * @param tablePrefix
     * @return
     * @throws Exception
     */
    public Map<Integer, Integer> mapTableIndexs(List<Integer> idList, String tablePrefix) throws Exception {
        DynamicIdMapDao idMapDao = tablePrefix2IdMapDao.get(tablePrefix);
        if (idMapDao == null) {
            throw new RuntimeException("not exist tablePrefix:" + tablePrefix);
        }
        // Ids without a mapping are left out of the returned map; none are created.
        return idMapDao.selectTableIndexMap(idList);

    }

    private String SELECT_IDMapBase = " select * from DynamicIDMapBase where TablePrefix = ? ";

    /**
     * The extra IdCounts condition makes this a compare-and-set: no row changes if the stored
     * string differs from the one read in this round.
     */
    private String UPDATE_ID_COUNTS = " update DynamicIDMapBase set IdCounts = ? where TablePrefix = ? and IdCounts = ? ";

    /**
     * DynamicIdMapper在shutDown时触发调用，
     *
     * @throws Exception
     */
    public void writeIncreaseBackToDb() throws Exception {
        for (String tablePrefix : tablePrefix2IdCounts.keySet()) {
            boolean writeSuccess = false;
            // Each round re-reads the stored counts, so totals written by another process between
            // rounds are kept.
            while (!writeSuccess) {
                DynamicIdMapBase idMapBaseInfo = pjaDbManager.executeScalarObject(SELECT_IDMapBase, new Object[]{tablePrefix}, DynamicIdMapBase.IdMapInfo_Builder);
                /**
                 * 查数据库里面的IDCount集合
                 */
                List<DynamicIdCount> dbIdCountList = idMapBaseInfo.getIdCountsList();
                /**
                 * 保存数据库原始的IDCount字符串
                 */
                String dbIdCounts = idMapBaseInfo.getIdCounts();
                List<DynamicIdCount> idCountList = tablePrefix2IdCounts.get(tablePrefix);
                /**
                 * 如果缓存里面的IDCounts的数量和数据库里面的一直，则把最新的IDCount的累加值累加到数据库里面的IDCount总量值里面。
                 */
                if (idCountList != null && dbIdCountList != null && idCountList.size() == dbIdCountList.size()) {
                    for (int i = 0; i < dbIdCountList.size(); i++) {
                        // Stored count plus local increase: a stored 100 with 7 local increases
                        // becomes 107; when the list sizes differ nothing is added.
                        long totalCount = dbIdCountList.get(i).getCount() + idCountList.get(i).getIncrease();
                        dbIdCountList.get(i).setCount(totalCount);
                    }
                }
                /**
                 * 把累加后的IDCount集合串重新设置进去，供更新使用(当然，需要判断并发修改的情况)。
                 */
                idMapBaseInfo.setIdCountsList(dbIdCountList);

                /**
                 * 回写IDCount
                 */
                if (pjaDbManager.executeCommand(UPDATE_ID_COUNTS, new Object[]{idMapBaseInfo.getIdCounts(), tablePrefix, dbIdCounts}) > 0) {
                    writeSuccess = true;
                    // The written increases are now in the database: a later write-back must not add them again.
                    if (idCountList != null && idCountList.size() == dbIdCountList.size()) {
                        for (int i = 0; i < dbIdCountList.size(); i++) {
                            idCountList.get(i).setCount(dbIdCountList.get(i).getCount());
                        }
                    }
                }
            }
        }
    }

}
