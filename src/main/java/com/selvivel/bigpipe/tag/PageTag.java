/*
 * Outer tag of a bigpipe page. It collects a context from each nested pagelet tag as that tag
 * closes. When the page tag itself closes, it passes the whole list and the configured root tree
 * node to the chosen render. Pagelet tags find it through findAncestorWithClass and also use its
 * root node and render lookup for their own output.
 */
package com.selvivel.bigpipe.tag;

import com.selvivel.bigpipe.model.PageletContainer;
import com.selvivel.bigpipe.model.PageletTreeNode;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PageTag extends BigpipeTagSupport {

    private static final long serialVersionUID = 8922247536205909045L;

    private int rootTreeNodeId;
    /**
     * Used when a nested pagelet tag sets no mode of its own; auto picks traditional for spider
     * user agents and smart otherwise.
     */
    private String renderMode = "auto";
    private List<PageletTag.PageletTagContext> pageletTagContexts;
    private PageletContainer pageletContainer = PageletContainer.getInstance();

    public void init() {
        pageletTagContexts = new ArrayList<PageletTag.PageletTagContext>();
    }

    @Override
    public int doStartTag() throws JspException {
        // A fresh list per start keeps contexts from an earlier use of a reused tag instance out
        // of this page.
        init();
        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException {
        flushJspWriter();
        try {
            // The render is looked up again from the same mode and request, so in auto mode it is
            // the same one the pagelets used.
            getBigpipeRender().renderOnPageTagEnd(getHttpServletRequest(), getHttpServletResponse(), pageletTagContexts, getRootTreeNode());
        } catch (Exception e) {
            throw new JspTagException(e.getMessage(), e);
        }
        return EVAL_PAGE;
    }

    PageletTreeNode getRootTreeNode() {
        PageletTreeNode rootTreeNode = pageletContainer.getRootPageletTreeNode(rootTreeNodeId);
        if (rootTreeNode == null) {
            // Unchecked here; doEndTag wraps it into a JspTagException, while a pagelet tag
            // calling this gets it as is.
            throw new IllegalArgumentException(String.format("PageletRootTreeNode not exist, rootTreeNodeId=%s", rootTreeNodeId));
        }
        return rootTreeNode;
    }

    BigpipeRender getBigpipeRender() throws JspException {
        BigpipeRender bigpipeRender = BigpipeRenderUtils.getBigpipeRender(getHttpServletRequest(), renderMode);
        if (bigpipeRender == null) {
            throw new JspTagException("illegal renderMode:" + renderMode);
        }
        return bigpipeRender;
    }

    void addPageletTagContext(PageletTag.PageletTagContext pageletTagContext) {
        pageletTagContexts.add(pageletTagContext);
    }

    public void setRenderMode(String renderMode) {
        this.renderMode = renderMode;
    }

    public void setRootTreeNodeId(int rootTreeNodeId) {
        this.rootTreeNodeId = rootTreeNodeId;
    }


}
