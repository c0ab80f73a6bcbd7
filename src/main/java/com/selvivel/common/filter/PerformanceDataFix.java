/*
 * Rewrites PerformanceUrl before output to "method:" plus the app name plus the request path,
 * dropping the scheme, the host and anything from ';' on. A path with no '.' returns false and
 * leaves the map unchanged.
 */
package com.selvivel.common.filter;

import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.config.reader.ConfigSimpleReader;
import com.selvivel.dc.tools.DataFix;

import java.util.Map;

public class PerformanceDataFix implements DataFix{

	@Override
	public boolean fixDataBeforeOutput(Map<String, String> data) {
		
		ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		String appname = reader.getAppName();
		String performanceUrl = data.get("PerformanceUrl");
		performanceUrl = performanceUrl.replace("http://", "");
		performanceUrl = performanceUrl.replace("https://", "");
		int indexPos = performanceUrl.indexOf("/");
		performanceUrl = performanceUrl.substring(indexPos, performanceUrl.length());
		boolean hasPointInUrl = performanceUrl.contains(".");
		if(!hasPointInUrl){
			return false;
		}
		if(performanceUrl.contains(";")){
			indexPos = performanceUrl.indexOf(";");
			performanceUrl = performanceUrl.substring(0,indexPos);
		}
		data.put("PerformanceUrl", "method:" +appname + performanceUrl);
		doAfterBasicFilter(data);
		return true;
	}
	

	// hook for subclasses, called after the URL has been normalized
	protected void doAfterBasicFilter(Map<String, String> data){
		
	}

}
