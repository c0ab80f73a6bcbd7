/*
 * Tests the bad word store and filters. The DAO keeps one row per word with a level bitmask. The
 * filter manager matches words per level regardless of case, skipping configured omit characters
 * and HTML tags, and rebuilds its matchers when a shared version counter in Redis changes. Setup
 * empties the three word tables, adds '.' as an omit character and 'Password' as an omitted
 * parameter, and seeds words. It then bumps the Redis version so the manager loads this data.
 */
package com.selvivel.common.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestEnv;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.filter.BadWordDao.BadWordLevel;
import com.selvivel.common.redis.RedisNode;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class BadWordFilterTest {

    private static PjaDbManager pja;
    private static BadWordDao dao;

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.init();
        pja = PjaDbManager.getDb("pja");
        for (String table : new String[] { "BadWords", "BadWordOmitChars", "BadWordOmitParameter" }) {
            pja.executeCommand("delete from " + table, new Object[0]);
        }
        pja.executeCommand("insert into BadWordOmitChars values('.')", new Object[0]);
        pja.executeCommand("insert into BadWordOmitParameter values('Password')", new Object[0]);
        dao = new BadWordDao();
        dao.addOrSetBadWordLevelFlagToOne("bad", BadWordLevel.Serious);
        // "bad" gets both the Serious and General bits; the level 5 checked below shows the bits
        // are combined.
        dao.addOrSetBadWordLevelFlagToOne("bad", BadWordLevel.General);
        dao.addOrSetBadWordLevelFlagToOne("worse", BadWordLevel.General);
        RedisNode.getRedisClient("daily").incrBy("BadWordFilterManagerInit_UpdateVersion", 1);
    }

    /**
     * Reads a word's stored level bitmask, or null if the word has no row.
     */
    private static Integer level(String word) throws Exception {
        return pja.executeScalarInt("select level from BadWords where BadWord = ?", new Object[] { word });
    }

    @Test
    public void daoInsertsNewWordsAndSetsOrClearsLevelBits() throws Exception {
        assertEquals(Integer.valueOf(5), level("bad"));
        // Clearing a bit on an unknown word still inserts the word, with level 0.
        dao.addOrSetBadWordLevelFlagToZero("gone", BadWordLevel.Illegal);
        assertEquals(Integer.valueOf(0), level("gone"));
        dao.addOrSetBadWordLevelFlagToOne("gone", BadWordLevel.Illegal);
        dao.addOrSetBadWordLevelFlagToOne("gone", BadWordLevel.UsernameForbidden);
        dao.addOrSetBadWordLevelFlagToZero("gone", BadWordLevel.Illegal);
        // After setting Illegal and UsernameForbidden and then clearing Illegal, only
        // UsernameForbidden's bit is left, giving 8.
        assertEquals(Integer.valueOf(8), level("gone"));
    }

    @Test
    public void filtersPerLevelSkippingOmitCharsAndHtmlTags() {
        // Highlighting keeps the text's own case and omit characters, and the <i> tag is passed
        // over rather than matched, with <em> placed inside it.
        assertEquals("so <em>BAD</em> and <em>b.a.d</em> <i><em>worse</em></i>",
                BadWordFilterManager.filterTextWithHighlighting(BadWordLevel.General, "so BAD and b.a.d <i>worse</i>", true));
        // Replacement puts a star on each matched letter but keeps the dots; "worse" has only the
        // General bit, so the Serious filter leaves it alone.
        assertEquals("*.*.* worse", BadWordFilterManager.filterTextWithReplacement(BadWordLevel.Serious, "b.a.d worse", true));
        // With the last flag false, the dotted form is not matched and comes back unchanged.
        assertEquals("b.a.d", BadWordFilterManager.filterTextWithReplacement(BadWordLevel.Serious, "b.a.d", false));
        assertTrue(BadWordFilterManager.containBadWord("very bad", false));
        assertFalse(BadWordFilterManager.containBadWord("all good", true));
        // "worse" carries no Serious bit, so it is not a Serious keyword.
        assertFalse(BadWordFilterManager.containKeyWord(BadWordLevel.Serious, "worse", true));
        // Returns the match as written in the input, with its case and its dot.
        assertEquals("WOR.SE", BadWordFilterManager.getContainKeyWord(BadWordLevel.General, "it is WOR.SE", true));
        // Empty input gives null.
        assertNull(BadWordFilterManager.getContainKeyWord(BadWordLevel.General, "", true));
    }

    @Test
    public void matchersAreRebuiltWhenTheRedisVersionChanges() throws Exception {
        assertFalse(BadWordFilterManager.containKeyWord(BadWordLevel.General, "ugly", false));
        dao.addOrSetBadWordLevelFlagToOne("ugly", BadWordLevel.General);
        // A word added to the table is not seen until the Redis version is bumped.
        assertFalse(BadWordFilterManager.containKeyWord(BadWordLevel.General, "ugly", false));
        Long version = RedisNode.getRedisClient("daily").incrBy("BadWordFilterManagerInit_UpdateVersion", 1);
        // After the bump, the next check rebuilds the matchers and finds the new word.
        assertTrue(BadWordFilterManager.containKeyWord(BadWordLevel.General, "ugly", false));
        // the reload adopts the shared version, so other servers are not made to rebuild again
        assertEquals(version.toString(), RedisNode.getRedisClient("daily").get("BadWordFilterManagerInit_UpdateVersion"));
    }

    @Test
    public void servletFilterReplacesSeriousWordsInParameters() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/post.do");
        request.addParameter("content", "so b.a.d");
        // "password" matches the omitted parameter "Password" despite the case difference, so its
        // "bad" value passes unchanged.
        request.addParameter("password", "bad");
        request.addParameter("count", "123");
        final AtomicReference<HttpServletRequest> passed = new AtomicReference<HttpServletRequest>();
        BadWordsFilter filter = new BadWordsFilter();
        filter.init(new MockFilterConfig());
        // The chain keeps the request it is handed, so the assertions read the values the filter
        // passed on.
        filter.doFilter(request, new MockHttpServletResponse(), new FilterChain() {
            @Override
            public void doFilter(ServletRequest req, ServletResponse resp) {
                passed.set((HttpServletRequest) req);
            }
        });
        assertEquals("so *.*.*", passed.get().getParameter("content"));
        assertEquals("123", passed.get().getParameterValues("count")[0]);
        // The parameter map carries the filtered values as well, not only getParameter.
        Map<String, String[]> params = passed.get().getParameterMap();
        assertEquals("so *.*.*", params.get("content")[0]);
        assertEquals("bad", params.get("password")[0]);
        assertEquals("123", params.get("count")[0]);
    }
}
