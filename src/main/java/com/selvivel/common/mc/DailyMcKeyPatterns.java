package com.selvivel.common.mc;

/**
 * PJA项目用到的来自mc里的key
 * 
 *
 */
@Deprecated
public class DailyMcKeyPatterns {

	//最近ip访问记录key
	public static final String recentVisitWithIP_keyPattern = "ip_%s";
	
	//最近userId访问记录key
	public static final String recentVisitWithUserId_keyPattern = "uid_%s";
	
}
