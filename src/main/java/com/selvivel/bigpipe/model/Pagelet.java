package com.selvivel.bigpipe.model;

import java.util.Collection;

/**
 * Pagelet:HTML 的一个 DOM 片段，代表页面上的一块特定的位置，有自己的服务端输出内容，并且有自己的静态资源需要异步加载。
 */
public abstract class Pagelet {
    
    abstract void addResource(PageletResource pageletResource);
    
    /**
     * Pagelet 的 id,用于获取 pagelet 的各项信息
     * @return Pagelet 的 id
     */
    public abstract int getPageletId();
    
    public abstract String getPageletName();
    
    /**
     * Pagelet 的 actionUri,即客户端获取 pagelet 真实内容的 uri。
     * @return Pagelet 的 actionUri
     */
    public abstract String getActionUri();

    /**
     * Pagelet 对外的访问路径
     * @return Pagelet 的 对外uri
     */
    public abstract String getPageletActionUri();
    
    public abstract boolean isVirtual();
    
    public abstract Collection<PageletResource> getDependStyles();
    
    public abstract Collection<PageletResource> getDependScripts();
    
}
