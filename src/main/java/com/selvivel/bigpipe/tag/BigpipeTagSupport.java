package com.selvivel.bigpipe.tag;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base of the bigpipe tags: request and response of the page, and flushing of the buffered page
 * output before a render writes to the response directly.
 */
public abstract class BigpipeTagSupport extends TagSupport {

    private static final long serialVersionUID = -2209513906433045385L;

    /**
     * Assumes an HTTP request; any other request type fails this cast with ClassCastException.
     */
    protected HttpServletRequest getHttpServletRequest() {
        return (HttpServletRequest) pageContext.getRequest();
    }

    protected HttpServletResponse getHttpServletResponse() {
        return (HttpServletResponse) pageContext.getResponse();
    }

    /**
     * A BodyContent writer cannot be flushed: it is left as it is.
     */
    protected void flushJspWriter() throws JspException {
        // In a BodyContent the output goes to the enclosing tag's buffer and not to the response,
        // so there is nothing to flush.
        JspWriter out = pageContext.getOut();
        if (out instanceof BodyContent) {
            return;
        }
        try {
            out.flush();
        } catch (IOException e) {
            // Tag methods may only throw JspException, so the IOException is wrapped and keeps its
            // cause.
            throw new JspTagException(e.getMessage(), e);
        }
    }
}
