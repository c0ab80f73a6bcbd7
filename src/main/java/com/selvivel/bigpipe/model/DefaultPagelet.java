/*
 * Implements a pagelet on top of one SimpleProperties map that holds both the table row values and
 * the lists of CSS and JS resources. Loading code fills the map from a row, then calls addResource
 * once per resource row, which files each entry into the style or script list by its type. The
 * getters read straight from the map.
 */
package com.selvivel.bigpipe.model;

import com.selvivel.common.data.MapData;
import com.selvivel.common.data.SimpleProperties;

import java.util.ArrayList;
import java.util.Collection;

/**
 * pagelet 信息管理类
 */
class DefaultPagelet extends Pagelet {
    
    /**
     * This is the single store for column values and the lazily created resource lists; toMap
     * hands out this same object, so changes made through it are seen by the getters.
     */
    private final SimpleProperties simpleProperties;
    
    public DefaultPagelet() {
        simpleProperties = new SimpleProperties();
    }
    
    public DefaultPagelet(MapData mapData) {
        simpleProperties = new SimpleProperties(mapData);
    }
    
    /**
     * Builds a new property map from the other pagelet's properties instead of reusing its map
     * object.
     */
    public DefaultPagelet(DefaultPagelet pageletEntity) {
        simpleProperties = new SimpleProperties(pageletEntity.simpleProperties);
    }
    
    public SimpleProperties toMap() {
        return simpleProperties;
    }
    
    /**
     * The type must be exactly "css" or "js" (case-sensitive). Any other value, including null,
     * throws IllegalArgumentException, which during PageletContainer loading aborts its
     * initialisation.
     */
    @Override
    void addResource(PageletResource pageletResource) {
        if (BigepipeConstants.StyleResource.equals(pageletResource.getType())) {
            getDependStyles().add(pageletResource);
        } else if (BigepipeConstants.ScriptResource.equals(pageletResource.getType())) {
            getDependScripts().add(pageletResource);
        } else {
            throw new IllegalArgumentException("pageletResource type illegal:" + pageletResource.getType());
        }
    }
    
    /**
     * Creates and stores an empty list on the first call, so the result is never null and
     * additions to it persist in the map; getDependScripts does the same under the "js" key.
     */
    @Override
    public Collection<PageletResource> getDependStyles() {
        Collection<PageletResource> pageletResources =
                simpleProperties.getCollection(BigepipeConstants.StyleResource);
        if (pageletResources == null) {
            pageletResources = new ArrayList<PageletResource>();
            simpleProperties.put(BigepipeConstants.StyleResource, pageletResources);
        }
        return pageletResources;
    }

    @Override
    public Collection<PageletResource> getDependScripts() {
        Collection<PageletResource> pageletResources =
                simpleProperties.getCollection(BigepipeConstants.ScriptResource);
        if (pageletResources == null) {
            pageletResources = new ArrayList<PageletResource>();
            simpleProperties.put(BigepipeConstants.ScriptResource, pageletResources);
        }
        return pageletResources;
    }
    
    @Override
    public String getPageletActionUri() {
        // The path is built from the id, not read from the row: pagelet id 12 gives
        // "/bigpipe/12.pagelet".
        return String.format("/bigpipe/%s.pagelet", getPageletId());
    }
    
    @Override
    public int getPageletId() {
        return simpleProperties.getInt(BigepipeConstants.PageletIdField);
    }
    
    public void setPageletId(int pageletId) {
        simpleProperties.put(BigepipeConstants.PageletIdField, pageletId);
    }
    
    @Override
    public String getPageletName() {
        return simpleProperties.getString(BigepipeConstants.PageletNameField);
    }
    
    public void setPageletName(String pageletName) {
        simpleProperties.put(BigepipeConstants.PageletNameField, pageletName);
    }
    
    public String getAppName() {
        return simpleProperties.getString(BigepipeConstants.AppNameField);
    }
    
    public void setAppName(String appName) {
        simpleProperties.put(BigepipeConstants.AppNameField, appName);
    }
    
    /**
     * Returns the stored ActionUri column, which is separate from the path generated by
     * getPageletActionUri.
     */
    @Override
    public String getActionUri() {
        return simpleProperties.getString(BigepipeConstants.ActionUriField);
    }
    
    public void setActionUri(String actionUri) {
        simpleProperties.put(BigepipeConstants.ActionUriField, actionUri);
    }
    
    public String getDescription() {
        return simpleProperties.getString(BigepipeConstants.DescriptionField);
    }
    
    public void setDescription(String description) {
        simpleProperties.put(BigepipeConstants.DescriptionField, description);
    }
    
    @Override
    public boolean isVirtual() {
        return simpleProperties.getBoolean(BigepipeConstants.IsVirtualField);
    }
    
    public void setIsVirtual(int isVirtual) {
        simpleProperties.put(BigepipeConstants.IsVirtualField, isVirtual);
    }
    
    @Override
    public String toString() {
        return simpleProperties.toString();
    }
    
}
