/*
 * Reads request headers for servlets; only the standard User-Agent header is read here.
 */
package com.selvivel.common;

import javax.servlet.http.HttpServletRequest;

public class ServletUtility {

    /**
     * 请求的User-Agent，没有时为null
     */
    public static String getUserAgentFromRequest(HttpServletRequest request) {
        return request.getHeader("User-Agent");
    }
}
