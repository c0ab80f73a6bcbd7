/*
 * Wraps one resource row in a SimpleProperties map. Its getters and setters read and write that
 * map by column name to expose the id, owning pagelet id, name, type and source. The type value
 * decides whether DefaultPagelet files the resource under styles or under scripts.
 */
package com.selvivel.bigpipe.model;

import com.selvivel.common.data.MapData;
import com.selvivel.common.data.SimpleProperties;

/**
 * pagelet 依赖的资源信息
 */
class DefaultPageletResource implements PageletResource {
    
    private final SimpleProperties simpleProperties;
    
    public DefaultPageletResource() {
        simpleProperties = new SimpleProperties();
    }
    
    public DefaultPageletResource(MapData mapData) {
        simpleProperties = new SimpleProperties(mapData);
    }
    
    /**
     * Builds a new property map from the other resource's properties rather than reusing its map
     * object.
     */
    public DefaultPageletResource(DefaultPageletResource pageletResource){
        simpleProperties = new SimpleProperties(pageletResource.simpleProperties);
    }
    
    /**
     * Returns the live backing map, so edits made through it change what the getters report.
     */
    public SimpleProperties toMap() {
        return simpleProperties;
    }
    
    public int getResourceId() {
        return simpleProperties.getInt(BigepipeConstants.ResourceIdField);
    }
    
    public void setResourceId(int resourceId) {
        simpleProperties.put(BigepipeConstants.ResourceIdField, resourceId);
    }
    
    /**
     * PageletContainer groups resources by this value to attach them to the pagelet with the same
     * id.
     */
    @Override
    public int getPageletId() {
        return simpleProperties.getInt(BigepipeConstants.PageletIdField);
    }
    
    public void setPageletId(int pageletId) {
        simpleProperties.put(BigepipeConstants.PageletIdField, pageletId);
    }
    
    @Override
    public String getName() {
        return simpleProperties.getString(BigepipeConstants.NameField);
    }
    
    public void setName(String name) {
        simpleProperties.put(BigepipeConstants.NameField, name);
    }
    
    @Override
    public String getType() {
        return simpleProperties.getString(BigepipeConstants.TypeField);
    }
    
    public void setType(String type) {
        simpleProperties.put(BigepipeConstants.TypeField, type);
    }
    
    @Override
    public String getSrc() {
        return simpleProperties.getString(BigepipeConstants.SrcField);
    }
    
    public void setSrc(String src) {
        simpleProperties.put(BigepipeConstants.SrcField, src);
    }
    
    @Override
    public String toString() {
        return simpleProperties.toString();
    }
    
}
