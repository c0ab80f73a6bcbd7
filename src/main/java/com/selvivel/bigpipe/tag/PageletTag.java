/*
 * Marks one pagelet inside a page tag, and nested param tags add name/value pairs to it. When the
 * tag closes, it registers its tree node id and parameters with the enclosing page tag. It then
 * immediately runs the pagelet-end step of a render. That render is the one named by this tag's
 * own renderMode, or the page tag's when that is unset. What the page-end pass later does with the
 * registered context depends on the render.
 */
package com.selvivel.bigpipe.tag;

import com.selvivel.bigpipe.model.PageletTreeNode;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.taglibs.standard.tag.common.core.ParamParent;

public class PageletTag extends BigpipeTagSupport implements ParamParent {

    private static final long serialVersionUID = -8133417834455692674L;

    private int treeNodeId;
    private ParamManager params;
    private String renderMode;

    /**
     * Snapshot handed to the page tag; it keeps a reference to this tag's ParamManager rather than
     * a copy.
     */
    static class PageletTagContext {
        private int treeNodeId;
        private ParamManager params;

        public PageletTagContext(int treeNodeId, ParamManager params) {
            this.treeNodeId = treeNodeId;
            this.params = params;
        }

        public int getTreeNodeId() {
            return treeNodeId;
        }

        public void setTreeNodeId(int treeNodeId) {
            this.treeNodeId = treeNodeId;
        }

        public ParamManager getParams() {
            return params;
        }

        public void setParams(ParamManager params) {
            this.params = params;
        }

    }

    public void init() {
        // A new manager at every start, so each registered context keeps its own parameters even
        // if the tag instance is reused.
        this.params = new ParamManager();
    }

    @Override
    public int doStartTag() throws JspException {
        init();
        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException {
        flushJspWriter();
        PageTag pageTag = getParentPageTag();
        // Looked up before registering, so a missing root throws without leaving a context in the
        // page's list.
        PageletTreeNode rootTreeNode = pageTag.getRootTreeNode();
        PageletTagContext ptc = new PageletTagContext(treeNodeId, params);
        // Registered before rendering, so the page-end pass sees this pagelet even though its
        // render runs now.
        pageTag.addPageletTagContext(ptc);
        BigpipeRender bigpipeRender = null;
        if (renderMode != null) {
            bigpipeRender = BigpipeRenderUtils.getBigpipeRender(getHttpServletRequest(), renderMode);
            if (bigpipeRender == null) {
                throw new JspTagException("illegal renderMode:" + renderMode);
            }
        } else {
            bigpipeRender = pageTag.getBigpipeRender();
        }
        try {
            bigpipeRender.renderOnPageletTagEnd(getHttpServletRequest(), getHttpServletResponse(), ptc, rootTreeNode);
        } catch (Exception e) {
            throw new JspTagException(e.getMessage(), e);
        }
        return EVAL_PAGE;
    }

    @Override
    public void release() {
        params = null;
        super.release();
    }

    /**
     * Called by nested JSTL param tags through ParamParent; params is set only between doStartTag
     * and release.
     */
    public void addParameter(String name, String value) {
        params.addParameter(name, value);
    }

    private PageTag getParentPageTag() throws JspTagException {
        Tag parentTag = findAncestorWithClass(this, PageTag.class);
        if (parentTag == null) {
            throw new JspTagException("pagelet是page的内部嵌套标签，不能独立使用!");
        }
        return (PageTag) parentTag;
    }

    public void setTreeNodeId(int treeNodeId) {
        this.treeNodeId = treeNodeId;
    }

    public void setRenderMode(String renderMode) {
        this.renderMode = renderMode;
    }

}
