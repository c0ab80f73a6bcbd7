/*
 * Loads all pagelets, their resources and their tree nodes from the database once and links them
 * in memory. It then serves lookups by pagelet id, by pagelet name and by root tree node id.
 * getInstance builds the single instance on first use by running init. Init must load pagelets
 * before tree nodes, because attaching a pagelet to each node looks it up in the id map. The maps
 * are assigned only during init and read afterwards without locking.
 */
package com.selvivel.bigpipe.model;

import com.selvivel.common.db.DbException;
import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.query.db.BooleanFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 容器 pagelet 相关信息
 * 用于初始化 pagelet 对象
 */
public class PageletContainer {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(PageletContainer.class);
    
    /**
     * The field is volatile, so a thread that sees a non-null instance also sees the maps that
     * init assigned before it was published.
     */
    private static volatile PageletContainer instance;
    
    /**
     * 取得单例
     * @return PageletContainer单例
     */
    public static PageletContainer getInstance() {
        // Double-checked locking: the lock is taken only while instance is still null, and the
        // instance is published only after init succeeds.
        if (instance == null) {
            synchronized (PageletContainer.class) {
                if (instance == null) {
                    PageletContainer pageletContainer = new PageletContainer();
                    try {
                        pageletContainer.init();
                        instance = pageletContainer;
                    } catch (Throwable e) {
                        // Any failure, whether a database error or a data error such as a
                        // duplicate name, is logged and rethrown as Error. Because instance stays
                        // null, the next call attempts the whole load again.
                        LOGGER.error(e.getMessage(), e);
                        throw new Error(e.getMessage(), e);
                    }
                }
            }
        }
        return instance;
    }
    
    // pagelet 数据
    private Map<Integer, Pagelet> id2pageletMap;                            // 用于判断 pagelet 是否存在
    private Map<String, Pagelet> name2pageletMap;                           // 通过 pagelet 名称获取
    // pagelet 树形信息
    private Map<Integer, PageletTreeNode> id2rootTreeNodeMap;               // 根节点 id -> 根节点
    
    private PageletContainer() {}
    
    private void init() throws DbException {
        // 装载 pagelet 数据
        buildPageletMap();
        // 装载 pagelet 树形结构
        buildPageletTree();
    }
    
    // ---------------------------------------- pagelet ----------------------------------------
    
    private void buildPageletMap() throws DbException {
        // 查询pagelet
        List<Pagelet> pagelets = queryAllPagelets();
        // 填充pagelet资源引用
        fillPageletResourcesReference(pagelets);
        // 初始化id->pagelet
        id2pageletMap = createId2PageletMap(pagelets);
        // 初始化pageletName->pagelet
        name2pageletMap = createName2PageletMap(pagelets);
    }
    
    /**
     * A repeated pagelet id is not rejected; the later pagelet in query order replaces the earlier
     * one.
     */
    private Map<Integer, Pagelet> createId2PageletMap(List<Pagelet> pagelets){
        Map<Integer, Pagelet> id2pagelet = new ConcurrentHashMap<Integer, Pagelet>();
        for (Pagelet pagelet : pagelets) {
            id2pagelet.put(pagelet.getPageletId(), pagelet);
        }
        return id2pagelet;
    }
    
    /**
     * Names must be unique among loaded pagelets, and a repeat throws IllegalStateException.
     * Because ConcurrentHashMap rejects null keys, a null name fails with NullPointerException.
     */
    private Map<String, Pagelet> createName2PageletMap(List<Pagelet> pagelets){
        Map<String, Pagelet> name2pagelet = new ConcurrentHashMap<String, Pagelet>();
        for (Pagelet pagelet : pagelets) {
            if (name2pagelet.containsKey(pagelet.getPageletName())){
                throw new IllegalStateException("duplicate pageletName:" + pagelet.getPageletName());
            }
            name2pagelet.put(pagelet.getPageletName(), pagelet);
        }
        return name2pagelet;
    }
    
    /**
     *  完整装载pagelet数据（pagelet + pageletResource）
     */
    private void fillPageletResourcesReference(List<Pagelet> pagelets) throws DbException {
        // Resources are fetched for every pagelet in the table, not filtered by application;
        // groups whose pagelet id has no loaded pagelet are simply never looked up.
        Map<Integer, List<PageletResource>> pageletId2ResourcesMap = getId2PageletResourcesMap();
        for (Pagelet pagelet : pagelets) {
            int pageletId = pagelet.getPageletId();
            List<PageletResource> resources = pageletId2ResourcesMap.get(pageletId);
            if (resources != null) {
                for (PageletResource resource : resources) {
                    pagelet.addResource(resource);
                }
            }
        }
    }
    
    /**
     * Groups resource rows by owning pagelet id and keeps query order within each group: rows r1,
     * r2, r3 for pagelets 4, 9, 4 give {4: [r1, r3], 9: [r2]}.
     */
    private Map<Integer, List<PageletResource>> getId2PageletResourcesMap() throws DbException {
        List<PageletResource> pageletResources = queryAllPageletResources();
        Map<Integer, List<PageletResource>> pageletId2Resources = new HashMap<Integer, List<PageletResource>>();
        for (PageletResource resource : pageletResources) {
            Integer pageletId = resource.getPageletId();
            List<PageletResource> resources = pageletId2Resources.get(pageletId);
            if (resources == null) {
                resources = new ArrayList<PageletResource>();
                pageletId2Resources.put(pageletId, resources);
            }
            resources.add(resource);
        }
        return pageletId2Resources;
    }
    
    // ---------------------------------------- pagelet tree ----------------------------------------
    
    private void buildPageletTree() throws DbException {
        // Tree nodes are read for all applications; the next step drops those whose pagelet was
        // not loaded.
        List<DefaultPageletTreeNode> treeNodes = queryAllPageletTreeNodes();
        // 填充树节点的 pagelet 引用
        fillTreeNodePageletReference(treeNodes);
        fillTreeNodeParentAndChildReference(treeNodes);
        // 只有rootNode为正确返回。即要在parent和children引用正确后，才可以初始化
        id2rootTreeNodeMap = getRootTreeNodeMap(treeNodes);
    }
    
    private Map<Integer, PageletTreeNode> getRootTreeNodeMap(List<DefaultPageletTreeNode> treeNodes) {
        Map<Integer, PageletTreeNode> id2rootTreeNode = 
                new ConcurrentHashMap<Integer, PageletTreeNode>();
        for (DefaultPageletTreeNode treeNode : treeNodes) {
            if (treeNode.isRoot()) {
                // Stores a copy of each root built from its properties, and the copy's traversal
                // cache starts empty.
                id2rootTreeNode.put(treeNode.getTreeNodeId(), new DefaultPageletTreeNode(treeNode));
            }
        }
        return id2rootTreeNode;
    }
    
    private void fillTreeNodePageletReference(List<DefaultPageletTreeNode> treeNodes) throws DbException {
        Iterator<DefaultPageletTreeNode> treeNodeIter = treeNodes.iterator();
        while (treeNodeIter.hasNext()) {
            PageletTreeNode treeNode = treeNodeIter.next();
            int pageletId = treeNode.getPageletId();
            // Looks the pagelet up in id2pageletMap, so this depends on buildPageletMap having
            // run. Nodes with no match, such as ones pointing at another application's pagelet,
            // are removed from the list.
            Pagelet pagelet = getPagelet(pageletId);
            if (pagelet == null) {
                treeNodeIter.remove();
            }
            treeNode.setPagelet(pagelet);
        }
    }
    /**
     * 填充 parent 和 children 引用正确性
     */
    private void fillTreeNodeParentAndChildReference(List<DefaultPageletTreeNode> treeNodes) {
        // 构建映射树
        Map<Integer, PageletTreeNode> id2treeNode = new HashMap<Integer, PageletTreeNode>();
        for (DefaultPageletTreeNode treeNode : treeNodes) {
            id2treeNode.put(treeNode.getTreeNodeId(), treeNode);
        }
        // 填充父子引用
        Iterator<DefaultPageletTreeNode> treeNodeIterator = treeNodes.iterator();
        while (treeNodeIterator.hasNext()) {
            PageletTreeNode treeNode = treeNodeIterator.next();
            int parentId = treeNode.getParentId();
            // 根节点跳过
            if (parentId > 0){
                PageletTreeNode parentTreeNode = id2treeNode.get(parentId);
                // A parent id with no node in the list, including a parent dropped for lacking a
                // pagelet, throws. For example, node 7 whose parent 3 is missing gives
                // "pagelet(nodeId=7)'s parent(nodeId=3) does not exist!".
                if (parentTreeNode == null) {
                    throw new RuntimeException(String.format("pagelet(nodeId=%s)'s parent(nodeId=%s) does not exist!",
                            treeNode.getTreeNodeId(), parentId));
                }
                parentTreeNode.addChild(treeNode);
                treeNode.setParent(parentTreeNode);
            }
        }
    }
    
    // ---------------------------------------- common ----------------------------------------
    
    private List<Pagelet> queryAllPagelets() throws DbException {
        // 查询当前应用的 pagelet
        String appName = ConfigReaderManager.getSimpleReader().getAppName();
        BooleanFilter filter = null;
        // Only a non-null configured app name narrows the pagelet query; the resource and tree
        // node queries always pass a null filter.
        if (appName != null) {
            filter = BigpipeDaoHelper.getAppNameFilter(appName);
        }
        return BigpipeDaoHelper.pageletTableExecutor.selectList(filter, 0, Integer.MAX_VALUE, 
                BigpipeDaoHelper.pageletBuilder);
    }
    
    private List<PageletResource> queryAllPageletResources() throws DbException {
        return BigpipeDaoHelper.pageletResourceTableExecutor.selectList(null, 0, Integer.MAX_VALUE, 
                BigpipeDaoHelper.pageletResourceBuilder);
    }
    
    private List<DefaultPageletTreeNode> queryAllPageletTreeNodes() throws DbException {
        return BigpipeDaoHelper.pageletTreeNodeTableExecutor.selectList(null, 0, Integer.MAX_VALUE, 
                BigpipeDaoHelper.pageletTreeNodeBuilder);
    }
    
    /**
     * 验证 pageletId 存在性，参数错误则抛出 IllegalArgumentException 
     * @param pageletId
     */
    public void validatePageletId(int pageletId) {
        // Checks the id map, so the result reflects the pagelets loaded at init, not the current
        // table contents.
        if (!id2pageletMap.containsKey(pageletId)) {
            throw new IllegalArgumentException("pagelet not exist, pageletId:" + pageletId);
        }
    }
    
    /**
     * 验证 name 存在性，参数错误则抛出 IllegalArgumentException
     * @param pageletName
     */
    public void validatePageletName(String pageletName) {
        if (!name2pageletMap.containsKey(pageletName)) {
            throw new IllegalArgumentException("pagelet not exist, pageletName:" + pageletName);
        }
    }
    
    public PageletTreeNode getRootPageletTreeNode(int rootTreeNodeId) {
        // Returns null for ids that are not roots or were not loaded; a returned node is the copy
        // made in getRootTreeNodeMap.
        return id2rootTreeNodeMap.get(rootTreeNodeId);
    }
    
    public Pagelet getPagelet(int pageletId) {
        return id2pageletMap.get(pageletId);
    }
    
    /**
     * Returns null for an unknown name; a null name throws NullPointerException from the
     * ConcurrentHashMap.
     */
    public Pagelet getPagelet(String pageletName) {
        return name2pageletMap.get(pageletName);
    }
    
}
