/*
 * Renders a pagelet in place: when its tag closes, the pagelet's action URI, after aggregateParams
 * with the tag's parameters, is included straight into the response, so nothing is left for page
 * end.
 */
package com.selvivel.bigpipe.tag;

import com.selvivel.bigpipe.model.PageletTreeNode;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;

class TraditionalRender extends BigpipeRender {

    @Override
    protected void renderOnPageletTagEnd(HttpServletRequest request, HttpServletResponse response, ParamManager params, PageletTreeNode treeNode) throws JspTagException, IOException {
        String path = treeNode.getPagelet().getActionUri();
        path = params.aggregateParams(path);
        RequestDispatcher dispatcher = request.getRequestDispatcher(path);
        try {
            dispatcher.include(request, response);
        } catch (Exception e) {
            // Failures are rewrapped as JspTagException carrying the path, so the error names
            // which pagelet include broke.
            throw new JspTagException(String.format("include error, path=%s. ", path) + e.getMessage(), e);
        }
    }

    @Override
    protected void renderOnPageTagEnd(HttpServletRequest request, HttpServletResponse response, ParamManager params, PageletTreeNode treeNode) throws JspTagException, IOException {
        // 传统渲染在pagelet标签结束时已输出全部内容
    }

}
