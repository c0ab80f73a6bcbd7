/*
 * Implements a tree node over a SimpleProperties map that holds the row columns and, under the
 * Pagelet, Parent and Children keys, the linked objects. PageletContainer first sets the pagelet
 * and then the parent and child links. After that, dfsGetOrderedChildrenPagelets walks the
 * subtree, skips virtual pagelets and caches the result that getChildNode searches.
 */
package com.selvivel.bigpipe.model;

import com.selvivel.common.data.MapData;
import com.selvivel.common.data.SimpleProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * pagelet 树信息:树节点是 pagelet 的容器。
 * 构造 tree 时，需要知道父子 pagelet 关系，并且 tree 的节点有一定顺序。
 * pagelet 代表 tree 的节点时，是具体某一 pagelet 的数据，需要关注 tree 结构。
 * 一个 pagelet 可由多个 treeNode 引用，根据 treeNode 的 id 取不同的 pagelet info。
 */
public class DefaultPageletTreeNode extends PageletTreeNode {
    
    private final SimpleProperties simpleProperties;
    
    public DefaultPageletTreeNode() {
        simpleProperties = new SimpleProperties();
    }
    
    public DefaultPageletTreeNode(MapData mapData){
        simpleProperties = new SimpleProperties(mapData);
    }
    
    /**
     * Builds a new property map from the other node's properties; the ordered-node cache field is
     * not carried over, so the new node computes its own traversal.
     */
    public DefaultPageletTreeNode(DefaultPageletTreeNode bigpipePageletTree) {
        simpleProperties = new SimpleProperties(bigpipePageletTree.simpleProperties);
    }
    
    public SimpleProperties toMap() {
        return simpleProperties;
    }
    
    @Override
    void setPagelet(Pagelet pagelet) {
        simpleProperties.put(BigepipeConstants.PageletKey, pagelet);
    }
    
    @Override
    public Pagelet getPagelet() {
        // Every node the traversal reaches needs its pagelet set first, otherwise this throws
        // IllegalStateException.
        Pagelet pagelet = (Pagelet) simpleProperties.get(BigepipeConstants.PageletKey);
        if (pagelet == null){
            throw new IllegalStateException("setPagelet first!");
        }
        return pagelet;
    }
    
    @Override
    void setParent(PageletTreeNode parent) {
        // A parent may be set only once; a second call throws IllegalStateException.
        if (simpleProperties.containsKey(BigepipeConstants.ParentKey)) {
            throw new IllegalStateException("parent pagelet has already been set!");
        }
        simpleProperties.put(BigepipeConstants.ParentKey, parent);
    }
    
    @Override
    public PageletTreeNode getParent() {
        return (PageletTreeNode) simpleProperties.get(BigepipeConstants.ParentKey);
    }
    
    @Override
    void addChild(PageletTreeNode child) {
        // The children list is created on the first addChild, so a node that never had a child has
        // no list stored under the Children key, and the traversal checks for null.
        List<PageletTreeNode> children = getChildren();
        if (children == null){
            children = new ArrayList<PageletTreeNode>();
            simpleProperties.put(BigepipeConstants.ChildrenKey, children);
        }
        children.add(child);
    }
    
    @Override
    public List<PageletTreeNode> getChildren() {
         return simpleProperties.
                 getList(BigepipeConstants.ChildrenKey);
    }
    
    @Override
    boolean isRoot() {
        // Root means a parent id of exactly 0. PageletContainer links parents only for ids above
        // 0, so a negative parent id leaves a node neither a root nor a child.
        return getParentId() == 0;
    }
    
    /** 
     * 根据id获取树结构中的子节点
     * @param childNodeId
     * @return 树结构中的子节点
     */
    @Override
    public PageletTreeNode getChildNode(int childNodeId){
        // Searches only the cached traversal list, so this node itself can match, and a virtual
        // node, which that list excludes, is never found and yields null.
        List<PageletTreeNode> childrenNodes = dfsGetOrderedChildrenPagelets();
        for (PageletTreeNode node : childrenNodes) {
            if (childNodeId == node.getTreeNodeId()) {
                return node;
            }
        }
        return null;
    }
    
    // 附带缓存逻辑
    private List<PageletTreeNode> orderedChildrenNodes;
    
    /**
     * 深度优先搜索排序
     */
    @Override
    public List<PageletTreeNode> dfsGetOrderedChildrenPagelets() {
        // The cache is filled on the first call and never cleared, so children added later are not
        // reflected.
        if (orderedChildrenNodes != null) {
            return orderedChildrenNodes;
        }
        List<PageletTreeNode> orderedChildren = new ArrayList<PageletTreeNode>();
        Deque<PageletTreeNode> stack = new LinkedBlockingDeque<PageletTreeNode>();
        stack.add(this);
        while (!stack.isEmpty()) {
            PageletTreeNode node = stack.poll();
            // Virtual pagelets are left out of the result, but their children are still pushed and
            // visited.
            if (!node.getPagelet().isVirtual()) {
                orderedChildren.add(node);
            }
            List<PageletTreeNode> childrenNodes = node.getChildren();
            if (childrenNodes != null) {
                // Sorting reorders each node's own children list in place. Children are sorted by
                // descending priority and each is then pushed to the head, so the lowest priority
                // is taken first. For example, priorities 3, 2, 1 are visited 1, 2, 3, with each
                // child's whole subtree finished before its next sibling.
                Collections.sort(childrenNodes, PriorityDescComparator);
                for (PageletTreeNode childNode : childrenNodes) {
                    stack.addFirst(childNode); // add first
                }
            }
        }
        // 缓存
        this.orderedChildrenNodes = orderedChildren;
        return this.orderedChildrenNodes;
    }
    
    private static Comparator<PageletTreeNode> PriorityDescComparator =
            new Comparator<PageletTreeNode>() {
        @Override
        public int compare(PageletTreeNode firstNode, PageletTreeNode secondNode) {
            // Subtraction puts higher priority first: for first=5 and second=2 the result is 2 - 5
            // = -3, placing 5 ahead.
            return secondNode.getPriority() - firstNode.getPriority();
        }
    };
    
    @Override
    public int getTreeNodeId() {
        return simpleProperties.getInt(BigepipeConstants.TreeNodeIdField);
    }
    
    public void setTreeNodeId(int treeNodeId) {
        simpleProperties.put(BigepipeConstants.TreeNodeIdField, treeNodeId);
    }
    
    @Override
    public int getPageletId() {
        return simpleProperties.getInt(BigepipeConstants.PageletIdField);
    }
    
    public void setPageletId(int pageletId) {
        simpleProperties.put(BigepipeConstants.PageletIdField, pageletId);
    }
    
    @Override
    public int getParentId() {
        return simpleProperties.getInt(BigepipeConstants.ParentIdField);
    }
    
    public void setParentId(int parentId) {
        simpleProperties.put(BigepipeConstants.ParentIdField, parentId);
    }
    
    @Override
    public String getParentPath() {
        return simpleProperties.getString(BigepipeConstants.ParentPathField);
    }
    
    public void setParentPath(String parentPath) {
        simpleProperties.put(BigepipeConstants.ParentPathField, parentPath);
    }
    
    /**
     * 默认的优先级为 1
     * @return 树节点优先级
     */
    @Override
    public int getPriority() {
        return simpleProperties.getInt(BigepipeConstants.PriorityField, 1);
    }
    
    public void setPriority(int priority) {
        simpleProperties.put(BigepipeConstants.PriorityField, priority);
    }
    
    @Override
    public String toString() {
        return simpleProperties.toString();
    }
    
}
