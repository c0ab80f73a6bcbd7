/*
 * Read-only view of one resource row: owning pagelet id, name, type and source.
 */
package com.selvivel.bigpipe.model;

/**
 * pagelet 依赖的资源信息
 */
public interface PageletResource {
    public int getPageletId();
    
    public String getName();
    
    public String getType();
    
    public String getSrc();
}
