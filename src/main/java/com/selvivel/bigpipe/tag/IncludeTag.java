/*
 * At tag start, includes another resource into the page output, optionally escaped so it can sit
 * inside a quoted JavaScript string, and then lets the tag body run.
 */
package com.selvivel.bigpipe.tag;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class IncludeTag extends BigpipeTagSupport {
	
	private static final long serialVersionUID = 1L;
	
	private String page;
	private boolean escape = false;
	private boolean flush = true;
	
	@Override
	public int doStartTag() throws JspException {
		
		HttpServletRequest httpRequest = getHttpServletRequest();
		HttpServletResponse httpResponse = getHttpServletResponse();
		final RequestDispatcher dispatcher = httpRequest.getRequestDispatcher(page);
		// Flushing first keeps text the JSP already buffered ahead of the included output, which
		// is written to the response rather than the JSP writer.
		flushJspWriter();
		try {
			if (this.escape) {
				// With escape on, the include is captured in the wrapper and written out through
				// JavaScriptValueCharFilter, which escapes quotes and backslashes and turns line
				// breaks into spaces.
				CharArrayBufferedResponseWrapper wrappedResponse = new CharArrayBufferedResponseWrapper(httpResponse);
				dispatcher.include(httpRequest, wrappedResponse);
				wrappedResponse.writeBufferToResponse(new JavaScriptValueCharFilter());
			} else {
				dispatcher.include(httpRequest, httpResponse);
			}
		} catch (Exception e) {
			throw new JspTagException(String.format("include error, path=%s. ", page) + e.getMessage(), e);
		}
		
		// Second flush after the include; it is on by default and setFlush can turn it off.
		if (this.flush) {
			flushJspWriter();
		}
		
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}
	
	public void setPage(String page) {
		this.page = page;
	}

	public void setEscape(boolean escape) {
		this.escape = escape;
	}
	
	public void setFlush(boolean flush) {
		this.flush = flush;
	}
	
}
