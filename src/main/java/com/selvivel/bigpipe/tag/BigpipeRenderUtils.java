/*
 * Maps a render mode string to one of three shared render instances. For auto mode it picks
 * traditional or smart from the user agent. The instances are static and reused across requests,
 * so per-request state must live in the request.
 */
package com.selvivel.bigpipe.tag;

import com.selvivel.common.ServletUtility;

import javax.servlet.http.HttpServletRequest;

class BigpipeRenderUtils {
	
	private static BigpipeRender traditionalRender = new TraditionalRender();
	private static BigpipeRender streamRender = new StreamlineRender();
	private static BigpipeRender smartRender = new SmartRender();
	
	/**
	 * Matching is exact and case-sensitive; null or any other value returns null, which the tag
	 * callers turn into a JspTagException.
	 */
	public static BigpipeRender getBigpipeRender(HttpServletRequest request, String renderMode)  {
		BigpipeRender bigpipeRender = null;
		if ("traditional".equals(renderMode)) {
			bigpipeRender = getTraditionalRender();
		} else if ("streamline".equals(renderMode)) {
			bigpipeRender = getStreamlineRender();
		} else if ("auto".equals(renderMode)) {
			if (isSpiderUserAgent(request)) {
				bigpipeRender = getTraditionalRender();
			} else {
				bigpipeRender = getSmartRender();
			}
		}
		return bigpipeRender;
	}
	
	public static boolean isSpiderUserAgent(HttpServletRequest request) {
		String userAgent = ServletUtility.getUserAgentFromRequest(request);
		if (userAgent != null) {
			userAgent = userAgent.toLowerCase();
			// Case-insensitive substring test: ExampleBot/1.0 lowercases to examplebot/1.0, which
			// contains bot, so it gets the traditional render; a missing user agent counts as no
			// spider.
			if (userAgent.contains("spider") ||userAgent.contains("bot")) {
				return true;
			}
		}
		return false;
	}
	
	public static BigpipeRender getTraditionalRender() {
		return traditionalRender;
	}
	
	public static BigpipeRender getStreamlineRender() {
		return streamRender;
	}
	
	public static BigpipeRender getSmartRender() {
		return smartRender;
	}
	
}
