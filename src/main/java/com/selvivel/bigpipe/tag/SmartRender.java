/*
 * Renders the first pagelet that closes in a request in place with the traditional render, and
 * every later one as a streamline placeholder. At page end it fills those placeholders. The only
 * state is the request attribute holding the first pagelet's id, which lets one shared instance
 * serve many requests. Example: pagelets 4, 6 and 9 closing in that order give 4 inline,
 * placeholders for 6 and 9, and streamed content for 6 and 9 at page end.
 */
package com.selvivel.bigpipe.tag;

import com.selvivel.bigpipe.model.PageletTreeNode;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;

class SmartRender extends BigpipeRender {

    private static final String FirstProcessedPageletTreeNodeId = "bigpipe.firstProcessedPageletTreeNodeId";

    @Override
    protected void renderOnPageletTagEnd(HttpServletRequest request, HttpServletResponse response, ParamManager params, PageletTreeNode treeNode) throws JspTagException, IOException {
        BigpipeRender render = null;
        if (null == getRequestIntegerAttr(request, FirstProcessedPageletTreeNodeId)) {
            request.setAttribute(FirstProcessedPageletTreeNodeId, treeNode.getTreeNodeId());
            render = BigpipeRenderUtils.getTraditionalRender();
        } else {
            render = BigpipeRenderUtils.getStreamlineRender();
        }
        render.renderOnPageletTagEnd(request, response, params, treeNode);
    }

    @Override
    protected void renderOnPageTagEnd(HttpServletRequest request, HttpServletResponse response, ParamManager params, PageletTreeNode treeNode) throws JspTagException, IOException {
        Integer firstProcessedTreeId = getRequestIntegerAttr(request, FirstProcessedPageletTreeNodeId);
        // 第一个处理的Pagelet已按传统方式渲染，无需再渲染
        if (firstProcessedTreeId != null && !(firstProcessedTreeId.intValue() == treeNode.getTreeNodeId())) {
            BigpipeRenderUtils.getStreamlineRender().renderOnPageTagEnd(request, response, params, treeNode);
        }
    }

    private static Integer getRequestIntegerAttr(HttpServletRequest request, String attrKey) {
        return (Integer) request.getAttribute(attrKey);
    }

}
