/*
 * When a pagelet tag closes, writes a placeholder div for it. At page end, writes each pagelet's
 * content by including its pagelet action URI inside a script element.
 */
package com.selvivel.bigpipe.tag;

import com.selvivel.bigpipe.model.Pagelet;
import com.selvivel.bigpipe.model.PageletTreeNode;
import com.selvivel.config.reader.ConfigReaderManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;

class StreamlineRender extends BigpipeRender {

    private static final String PageletDivPattern = "<div id=\"bigpipe_%s\" pageletName=\"%s\">%s</div>";

    @Override
    protected void renderOnPageletTagEnd(HttpServletRequest request, HttpServletResponse response, ParamManager params, PageletTreeNode treeNode) throws JspTagException, IOException {
        Pagelet pagelet = treeNode.getPagelet();
        PrintWriter writer = response.getWriter();
        // 在debug模式下，方便显示哪个pagelet未处理，不正式环境则什么都不显示
        boolean debug = ConfigReaderManager.getSimpleReader().isDev();
        String debugInfo;
        // Placeholder text appears only when the config reader reports dev mode; otherwise the div
        // is empty.
        if (debug) {
            debugInfo = String.format("pagelet[%s]待替换内容!", pagelet.getPageletId());
        } else {
            debugInfo = "";
        }
        // The div id is bigpipe_ followed by the pagelet id, e.g. bigpipe_12 for pagelet 12, and
        // the pagelet name is an attribute.
        writer.format(PageletDivPattern, pagelet.getPageletId(), pagelet.getPageletName(), debugInfo);
    }

    @Override
    protected void renderOnPageTagEnd(HttpServletRequest request, HttpServletResponse response, ParamManager params, PageletTreeNode treeNode) throws JspTagException, IOException {
        PrintWriter writer = response.getWriter();
        // The opening and closing script tags are written around the include in this order, so the
        // included output lands between them in the response.
        writer.write("<script>");
        // 对于服务器端渲染模式，streamline就是在自定的完成之后就写入pagelet-Content。
        String path = treeNode.getPagelet().getPageletActionUri();
        // The action URI goes through aggregateParams on this pagelet's parameters before
        // dispatch.
        path = params.aggregateParams(path);
        RequestDispatcher dispatcher = request.getRequestDispatcher(path);
        try {
            dispatcher.include(request, response);
        } catch (Exception e) {
            // An include failure is rethrown with the path, and the closing script tag is then not
            // written.
            throw new JspTagException(String.format("include error, path=%s. ", path) + e.getMessage(), e);
        }
        writer.write("</script>");
    }

}
