package com.selvivel.bigpipe.model;

import java.util.List;

/**
 * pagelet 树信息:树节点是 pagelet 的容器。
 * 构造 tree 时，需要知道父子 pagelet 关系，并且 tree 的节点有一定顺序。
 * pagelet 可以作为 tree 的节点，但实际使用时，是 pagelet 而不是树的结构，需要关注具体的pagelet数据。
 * 一个 pagelet 可由多个 treeNode 引用，根据 treeNode 的 id 取不同的 pagelet info。
 */
public abstract class PageletTreeNode {
    
    protected PageletTreeNode() {}
    
    abstract void setPagelet(Pagelet pagelet);
    
    public abstract Pagelet getPagelet();
    
    abstract void setParent(PageletTreeNode parent);
    
    /**
     * 根节点返回值为 null
     */
    public abstract PageletTreeNode getParent();
    
    abstract void addChild(PageletTreeNode child);
    
    public abstract List<PageletTreeNode> getChildren();
    
    public abstract int getTreeNodeId();
    
    /**
     * 是否是树结构中的根节点。
     * @return 是否是树结构中的根节点
     */
    abstract boolean isRoot();
    
    /**
     * 获取树优先级，树结构中的子节点按此优先级排序
     * @return 树优先级
     */
    public abstract int getPriority();
    
    public abstract int getPageletId();
    
    public abstract int getParentId();
    
    public abstract String getParentPath();
    
    /**
     * 深度优先排序树子节点（按优先级）
     * 虚拟节点不会包含在结果中
     * @return 深度优先顺序的树节点列表
     */
    public abstract List<PageletTreeNode> dfsGetOrderedChildrenPagelets();
    
    /** 
     * 根据id获取树结构中的子节点
     * @param childNodeId
     * @return 树结构中的子节点
     */
    public abstract PageletTreeNode getChildNode(int childNodeId);
}
