/*
 * Checks, highlights or masks bad words through one StringMatcher per BadWordLevel, each built
 * from that level's words and a shared set of omit characters. Matchers are built on first use.
 * They are rebuilt whenever the version stored under a Redis key differs from the copy this server
 * last adopted, so any server sharing that Redis can trigger a rebuild on all of them. Once a
 * version is held, every lookup reads that key. The HTML helper cuts tags out so only the text
 * between them reaches the matcher.
 */
package com.selvivel.common.filter;

import com.selvivel.common.filter.BadWordDao.BadWordLevel;
import com.selvivel.common.redis.RedisClient;
import com.selvivel.common.redis.RedisException;
import com.selvivel.common.redis.RedisNode;
import com.selvivel.stringmatch.ACAutomationStringMatcher;
import com.selvivel.stringmatch.StringMatcher;
import com.selvivel.web.common.utils.WebUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BadWordFilterManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(BadWordFilterManager.class);
	private static BadWordDao badWordDao = new BadWordDao();
	private static final RedisClient redis = RedisNode.getRedisClient("daily");
	/**
	 * 为了实现badword的更新，集中使用这个内部类
	 */
	private final static class BadWordFilterManagerInit{
		/**
		 * 存放本地的更新版本
		 */
		private static int localUpdateVersion;
		/**
		 * Redis中更新版本的key
		 */
		private static final String RedisUpdateVersionKey = "BadWordFilterManagerInit_UpdateVersion";
		/**
		 * Entries are replaced level by level on each rebuild and never cleared, so a matcher from
		 * an earlier load stays in use when a later rebuild fails partway.
		 */
		private static HashMap<BadWordLevel,StringMatcher> level2Matcher = new HashMap<BadWordLevel, StringMatcher>();
		/**
		 * 得到StringMatcher
		 */
		public static StringMatcher getStringMatcher(BadWordLevel badWordLevel){
			// A Redis or database error is logged and the current matcher is kept; before the first
			// successful load there is none, and the error is thrown.
			try {
				// The version is checked twice. The outer test skips the lock when the versions
				// agree, and the inner one stops a thread that waited on the lock from rebuilding
				// again after another thread has finished.
				if(needInit()){
					synchronized (BadWordFilterManagerInit.class) {
						if(needInit()){
							// Read before the rebuild, so a bump made meanwhile forces another one.
							int version = WebUtil.toInt(redis.get(RedisUpdateVersionKey), 0);
							// Omit characters are read once per rebuild, and the same set is
							// handed to every level's matcher.
							List<Character> omitChars = badWordDao.getAllOmitChars();
							Set<Character> omitCharSet = new HashSet<Character>(omitChars);
							for(BadWordLevel level : BadWordLevel.values()){
								List<String> badWords = badWordDao.getAllBadWords(level);
								StringMatcher filter = new ACAutomationStringMatcher(badWords, omitCharSet);
								level2Matcher.put(level, filter);
							}
							// Adopts the shared version; only a missing one is bumped, so a reload
							// does not make the other servers rebuild.
							if (version == 0) {
								updateBadWord();
							} else {
								localUpdateVersion = version;
							}
						}
					}
				}
			} catch (Exception e) {
				LOGGER.error("bad words load error:", e);
				if (level2Matcher.get(badWordLevel) == null) {
					throw new IllegalStateException(e.getMessage(), e);
				}
			}
			return level2Matcher.get(badWordLevel);
		}
		/**
		 * 是否需要初始化。
		 * 当本地版本！=0且
		 * 1.与redis中的版本相同，那么不必初始化。
		 * 2.与redis中的版本不同，那么说明其他服务器更新了，需要初始化。
		 * @return 是否需要初始化Stringmatcher
		 * @throws RedisException 
		 */
		private static boolean needInit() throws RedisException{
			// A local 0 means nothing has loaded yet, and the Redis read is skipped. If the Redis
			// value converts to 0 while a version is held (for example, local 5), the two differ:
			// the matchers are rebuilt, and that rebuild calls updateBadWord.
			return localUpdateVersion == 0 || WebUtil.toInt(redis.get(RedisUpdateVersionKey), 0) != localUpdateVersion;
		}
	}
	/**
	 * Increments the shared Redis version and adopts the result locally. This server's next check
	 * then sees a match and keeps its matchers, while every other server sees a difference and
	 * rebuilds.
	 */
	public static void updateBadWord() throws Exception{
		BadWordFilterManagerInit.localUpdateVersion = redis.incrBy(BadWordFilterManagerInit.RedisUpdateVersionKey, 1L).intValue();
	}
	public static String filterTextWithHighlighting(BadWordLevel badWordLevel, String text, boolean omitChars) {
		return filterHtmlText(FILTER_STRING_WITH_HL_STRATEGY,badWordLevel, text, omitChars);
	}
	public static String filterTextWithReplacement(BadWordLevel badWordLevel, String text, boolean omitChars) {
		return filterHtmlText(FILTER_STRING_WITH_REPLACE_STRATEGY, badWordLevel,text,omitChars);
	}
	/**
	 * Levels are tried in declaration order, stopping at the first match, so at most four matchers
	 * are consulted.
	 */
	public static boolean containBadWord(String text, boolean omitChars){
		for(BadWordLevel badWordLevel : BadWordLevel.values()){
			if(containKeyWord(badWordLevel, text, omitChars)){
				return true;
			}
		}
		return false;
	}
	/**
	 * 是否包含对应的某种敏感字<br/>
	 * 该方法暂时不支持过滤HTML标签
	 * @param badWordLevel	要检查的敏感字级别
	 * @param text	要过滤的文字
	 * @param omitChars	是否忽略可忽略字
	 */
	public static boolean containKeyWord(BadWordLevel badWordLevel,String text,boolean omitChars){
		return BadWordFilterManagerInit.getStringMatcher(badWordLevel).containKeyWord(text,omitChars);
	}
	/**
	 * 得到包含某种敏感字<br/>
	 * 该方法暂时不支持过滤HTML标签
	 * @param badWordLevel	要检查的敏感字级别
	 * @param text	要过滤的文字
	 * @param omitChars	是否忽略可忽略字
	 */
	public static String getContainKeyWord(BadWordLevel badWordLevel,String text,boolean omitChars){
		return BadWordFilterManagerInit.getStringMatcher(badWordLevel).getContainKeyWord(text,omitChars);
	}

	/**
	 *	文字过滤规则
	 */
	interface FilterStringStrategy{
		public String filterString(BadWordLevel badWordLevel,String text, boolean omitChars);
	}

	static class FilterStringWithHighlighting implements FilterStringStrategy{
		@Override
		public String filterString(BadWordLevel badWordLevel, String text,boolean omitChars) {
			return BadWordFilterManagerInit.getStringMatcher(badWordLevel).filterTextWithHighlighting(text, omitChars, "<em>", "</em>");
		}

	}
	static class FilterStringWithReplacement implements FilterStringStrategy{
		@Override
		public String filterString(BadWordLevel badWordLevel, String text,boolean omitChars) {
			return BadWordFilterManagerInit.getStringMatcher(badWordLevel).filterTextWithReplacement(text, omitChars, "*");
		}
	}

	private static final FilterStringStrategy FILTER_STRING_WITH_HL_STRATEGY = new FilterStringWithHighlighting();
	private static final FilterStringStrategy FILTER_STRING_WITH_REPLACE_STRATEGY = new FilterStringWithReplacement();

	/**
	 * @param strategy	过滤字符规则
	 * @param text	要过滤的字符
	 * @param omitChars	是否忽略可忽略字符
	 * @return	过滤后的字符
	 */
	private static String filterHtmlText(FilterStringStrategy strategy,BadWordLevel badWordLevel,
			String text, boolean omitChars) {
		// Null text comes back as null without loading any matcher.
		if(text == null){
			return null;
		}
		int length = text.length();
		// Lazily matches from a '<' to the nearest '>' with at least one character between them.
		// Because '.' does not cross line breaks, a tag must sit on one line, and "<>" stays plain
		// text.
		Pattern pattern = Pattern.compile("<.+?>");
		Matcher matcher = pattern.matcher(text);
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int end = 0;
		// Trace for "a<b>c": the tag spans 1 to 4, so "a" is filtered, "<b>" is copied, and end
		// becomes 4; the tail "c" is filtered after the loop. A word split by a tag is checked as
		// two separate pieces.
		while (matcher.find()) {
			LOGGER.debug("matcher.group():" +matcher.group());				
			LOGGER.debug("start index:" + matcher.start());
			LOGGER.debug("end index:" + matcher.end());
			start = matcher.start();
			sb.append(strategy.filterString(badWordLevel,text.substring(end, start), omitChars));
			end = matcher.end();
			sb.append(matcher.group());	//由于group不为敏感字，不进行过滤
		}
		// Skipped when the text ends with a tag, so no empty tail is filtered.
		if (end < length) {
			sb.append(strategy.filterString(badWordLevel,text.substring(end, length), omitChars));
		}
		return sb.toString();
	}

}
