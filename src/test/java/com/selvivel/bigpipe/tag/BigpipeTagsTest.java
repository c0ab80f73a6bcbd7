/*
 * Checks the bigpipe tags against the pagelet container and tree rows that TestEnv loads, by
 * running PageTag, PageletTag and IncludeTag by hand on Spring mock page contexts. The mock
 * request dispatcher writes the include path in brackets instead of a page, so each expected
 * string shows which URI was included, where, and in what order. The traditional, streamline and
 * auto render modes are compared, auto also with a crawler user agent, and the include tag's
 * escaping is checked on its own.
 */
package com.selvivel.bigpipe.tag;

import static org.junit.Assert.assertEquals;

import com.selvivel.TestEnv;
import com.selvivel.bigpipe.model.PageletContainer;
import com.selvivel.bigpipe.model.PageletTreeNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class BigpipeTagsTest {

    /** A request whose includes write "[path]" where a container would write the included page. */
    private static MockHttpServletRequest request(String userAgent) {
        // The mock is subclassed only to replace getRequestDispatcher; everything else keeps mock
        // behavior.
        MockHttpServletRequest request = new MockHttpServletRequest() {
            @Override
            public RequestDispatcher getRequestDispatcher(final String path) {
                return new RequestDispatcher() {
                    @Override
                    public void include(ServletRequest req, ServletResponse resp) throws IOException {
                        // Paths starting with /quote produce a quote, a backslash and a newline
                        // for the escape test; all other paths echo themselves.
                        resp.getWriter().write(path.startsWith("/quote") ? "said \"hi\"\\d\nbye" : "[" + path + "]");
                    }

                    @Override
                    public void forward(ServletRequest req, ServletResponse resp) {
                        // Nothing under test should forward, so a forward fails the test.
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
        // The user agent decides the auto mode branch checked below: a crawler agent gets
        // traditional output.
        request.addHeader("User-Agent", userAgent);
        return request;
    }

    /** Renders a page tag around pagelet tags for nodes 2002 (with a param) and 2003. */
    private static String render(String renderMode, String userAgent) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockPageContext pageContext = new MockPageContext(new MockServletContext(), request(userAgent), response);
        PageTag page = new PageTag();
        page.setPageContext(pageContext);
        page.setRootTreeNodeId(2001);
        page.setRenderMode(renderMode);
        // Lifecycle order as a container would run it: page start, then for each pagelet start,
        // parameters and end, then page end.
        page.doStartTag();
        pageContext.getOut().write("<body>");
        for (int nodeId : new int[] { 2002, 2003 }) {
            PageletTag pagelet = new PageletTag();
            pagelet.setPageContext(pageContext);
            pagelet.setParent(page);
            pagelet.setTreeNodeId(nodeId);
            pagelet.doStartTag();
            if (nodeId == 2002) {
                // The parameter is added between start and end, where a nested param tag would add
                // it; the value x%20y is expected unchanged in the URLs.
                pagelet.addParameter("city", "x%20y");
            }
            pagelet.doEndTag();
        }
        pageContext.getOut().write("</body>");
        // Expected scripts follow </body>, and nothing else writes after it, so the page's end tag
        // emits them.
        page.doEndTag();
        // Flushes the page writer into the mock response before the content is read.
        pageContext.getOut().flush();
        return response.getContentAsString();
    }

    @BeforeClass
    public static void start() throws Exception {
        // The database rows must exist before the container singleton is first used.
        TestEnv.init();
    }

    @Test
    public void containerLoadsThisAppsPageletsAndTreeFromTheDatabase() {
        PageletContainer container = PageletContainer.getInstance();
        assertEquals("/pagelets/news.jsp", container.getPagelet("news_t").getActionUri());
        assertEquals(1, container.getPagelet(1002).getDependStyles().size());
        // other_t is expected to be absent from this app's container.
        assertEquals(null, container.getPagelet("other_t"));
        List<Integer> order = new ArrayList<Integer>();
        for (PageletTreeNode node : container.getRootPageletTreeNode(2001).dfsGetOrderedChildrenPagelets()) {
            order.add(node.getTreeNodeId());
        }
        // the virtual root is left out; lower priority first
        assertEquals(java.util.Arrays.asList(2003, 2002), order);
    }

    @Test
    public void traditionalModeIncludesEachPageletInPlace() throws Exception {
        // Each pagelet's action URI is included where its tag stands, with the parameter appended
        // as a query string.
        assertEquals("<body>[/pagelets/news.jsp?city=x%20y][/pagelets/weather.jsp]</body>", render("traditional", "Mozilla"));
    }

    @Test
    public void streamlineModeWritesPlaceholdersThenScriptsInTreeOrder() throws Exception {
        // Placeholder ids use the pagelet ids 1002 and 1003, not the tree node ids; the scripts
        // follow the tree order, 2003 before 2002.
        assertEquals("<body><div id=\"bigpipe_1002\" pageletName=\"news_t\"></div><div id=\"bigpipe_1003\" pageletName=\"weather_t\"></div></body>"
                + "<script>[/bigpipe/1003.pagelet]</script><script>[/bigpipe/1002.pagelet?city=x%20y]</script>", render("streamline", "Mozilla"));
    }

    @Test
    public void autoModeStreamsAllButTheFirstPageletAndServesCrawlersTraditionally() throws Exception {
        // Only the first pagelet in document order is included inline, and only 1003 is streamed.
        assertEquals("<body>[/pagelets/news.jsp?city=x%20y]<div id=\"bigpipe_1003\" pageletName=\"weather_t\"></div></body>"
                + "<script>[/bigpipe/1003.pagelet]</script>", render("auto", "Mozilla"));
        // A Baiduspider agent gets the same output as traditional mode.
        assertEquals("<body>[/pagelets/news.jsp?city=x%20y][/pagelets/weather.jsp]</body>", render("auto", "Baiduspider"));
    }

    @Test
    public void includeTagEscapesTheIncludedOutputForAScriptString() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockPageContext pageContext = new MockPageContext(new MockServletContext(), request("Mozilla"), response);
        pageContext.getOut().write("v='");
        IncludeTag include = new IncludeTag();
        include.setPageContext(pageContext);
        include.setPage("/quote.jsp");
        // With escaping on, the included output has to fit inside the single-quoted script string
        // opened above.
        include.setEscape(true);
        include.doStartTag();
        include.doEndTag();
        pageContext.getOut().write("';");
        pageContext.getOut().flush();
        // The included text said "hi"\d, a newline and bye comes out with a backslash before each
        // quote and backslash, and with a space for the newline.
        assertEquals("v='said \\\"hi\\\"\\\\d bye';", response.getContentAsString());
    }
}
