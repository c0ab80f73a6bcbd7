/*
 * Holds the string keys shared by the model classes: column names for the pagelet, tree node and
 * resource tables, plus a few in-memory keys and the resource type values.
 */
package com.selvivel.bigpipe.model;

/**
 * bigpipe 技术相关的 db 字段、常用常量
 */
class BigepipeConstants {
    
    // Pagelet 表字段常量
    public static final String PageletIdField = "PageletId";
    public static final String PageletNameField = "PageletName";
    public static final String AppNameField = "AppName";
    public static final String ActionUriField = "ActionUri";
    public static final String DescriptionField = "Description";
    public static final String IsVirtualField = "IsVirtual";
    
    // PageletTreeNode 表字段常量
    public static final String TreeNodeIdField = "TreeNodeId";
    public static final String ParentIdField = "ParentId";
    public static final String ParentPathField = "ParentPath";
    public static final String PriorityField = "Priority";
    
    /**
     * These are not table columns: DefaultPageletTreeNode uses these keys to store its pagelet,
     * parent and children objects in the same property map as its row data.
     */
    public static final String PageletKey = "Pagelet";
    public static final String ParentKey = "Parent";
    public static final String ChildrenKey = "Children";
    
    // PageletResource 表字段常量
    public static final String ResourceIdField = "ResourceId";
    public static final String NameField = "Name";
    public static final String TypeField = "Type";
    public static final String SrcField = "Src";
    
    // PageletResource 表type值常量
    public static final String StyleResource = "css";
    public static final String ScriptResource = "js";
    
}
