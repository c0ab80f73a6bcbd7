/*
 * Servlet filter that passes on a request whose parameter values have Serious-level bad words
 * masked by the replacement strategy. Parameters named in the omit list and numeric values are
 * skipped. The omit list is loaded once in init and lowercased; if that load fails, the list stays
 * empty and every non-numeric value is filtered. getParameter and getParameterValues both go
 * through getParameterMap, so all three return filtered values.
 */
package com.selvivel.common.filter;

import com.selvivel.common.db.DbException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BadWordsFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(BadWordsFilter.class);

	private BadWordDao badWordDao = new BadWordDao();

	private Set<String> omitKeySet;

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) req;
		chain.doFilter(new BadWordsFilterRequestWrapper(httpReq), resp);
	}

	class BadWordsFilterRequestWrapper extends HttpServletRequestWrapper {

		public BadWordsFilterRequestWrapper(HttpServletRequest request) {
			super(request);
		}

		@Override
		public String getParameter(String name) {
			logger.debug("enter getParameter()");
			String[] values = getParameterValues(name);
			// A repeated parameter gives only its first value, and a missing one gives null.
			return values == null ? null : values[0];
		}

		@Override
		public String[] getParameterValues(String name) {
			return getParameterMap().get(name);
		}

		/**
		 * Writes filtered values back into the arrays of the wrapped request's map and returns
		 * that map. Each call therefore runs the matcher again over values that were already
		 * filtered.
		 */
		@Override
		public Map<String, String[]> getParameterMap() {
			logger.debug("enter getParameterMap()");
			Map<String, String[]> params = super.getParameterMap();
			for (Map.Entry<String, String[]> entry : params.entrySet()) {
				String key = entry.getKey();
				String[] strValues = entry.getValue();
				for (int i = 0; i < strValues.length; i++) {
					String value = strValues[i];
					if (needFilter(key, value)) {
						strValues[i] = BadWordFilterManager
								.filterTextWithReplacement(
										BadWordDao.BadWordLevel.Serious, value, true);

						if (!value.equals(strValues[i])) {
							System.out.println(value);
							System.out.println(strValues[i]);
						}
					}
				}
			}
			return params;
		}

		@Override
		public Enumeration<String> getParameterNames() {
			logger.debug("enter getParameterNames()");
			return super.getParameterNames();
		}
	}

	/**
	 * Keys are compared lowercased, matching how init stored them. A value that commons-lang
	 * NumberUtils accepts as a number, such as "42" or "3.5", is left alone.
	 */
	private boolean needFilter(String key, String value) {
		if (omitKeySet.contains(key.toLowerCase())) {
			return false;
		} else {
			if (NumberUtils.isNumber(value)) {
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		omitKeySet = new HashSet<String>();
		try {
			for (String key : badWordDao.getAllOmitParameters()) {
				omitKeySet.add(key.trim().toLowerCase());
			}
		} catch (DbException e) {
			logger.error("", e);
		}
	}

}
