/*
 * Starts an embedded Solr under Jetty, points the config at its collection1 core and indexes four
 * small documents. The tests then cover searching, faceting, filter queries, edismax,
 * autocomplete, more-like-this, deletion and the error raised for an unreachable core. All tests
 * share the Indexer and Searcher from SolrServerFactoryFacade, so the documents added in start are
 * the fixture they rely on. deletesByIdAndByQuery adds and removes only documents with its own
 * tag.
 */
package com.selvivel.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestEnv;
import com.selvivel.config.reader.ConfigReaderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SolrSearchTest {

    private static JettySolrRunner solr;
    private static Indexer indexer;
    private static Searcher searcher;

    /**
     * Maps each hit to its id and ignores highlighting, which is all that most tests compare.
     */
    private static final SearchResultWithHighlightObjectBuilder<String> IDS = new SearchResultWithHighlightObjectBuilder<String>() {
        @Override
        public String build(SolrDocument doc, Map<String, List<String>> highlighting) {
            return (String) doc.getFieldValue("id");
        }
    };

    private static SolrInputDocument doc(String id, String title, String tag) {
        SolrInputDocument doc = new PjaSolrInputDocument();
        doc.addField("id", id);
        doc.addField("Title", title);
        doc.addField("Tag_s", tag);
        // AC_Keyword repeats the title, and SearchCount_l reuses the numeric id, so ids must parse
        // as longs and doc 4 carries the largest count.
        doc.addField("AC_Keyword", title);
        doc.addField("SearchCount_l", Long.valueOf(id));
        return doc;
    }

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.init();
        // Solr's own HTTP calls go through HttpClientWrapper; the monitor is not part of this test
        ConfigReaderManager.getSimpleReader().setValue("UseMonitor", "false");
        // The Solr home comes from the test resources, and port 0 lets Jetty pick a free port,
        // which getLocalPort reads back.
        solr = new JettySolrRunner(SolrSearchTest.class.getResource("/solr").getPath(), "/solr", 0);
        solr.start();
        ConfigReaderManager.getSimpleReader().setValue("solr.SingleServer.BaseUrl.collection1",
                "http://127.0.0.1:" + solr.getLocalPort() + "/solr/collection1");
        indexer = SolrServerFactoryFacade.getDefaultServerIndexer("collection1");
        searcher = SolrServerFactoryFacade.getDefaultServerSearcher("collection1");
        // Clearing the whole index with an immediate commit keeps documents from earlier runs out
        // of every count below.
        indexer.deleteByQuery("*:*", true);
        // The title ends in U+FFFE, a Unicode noncharacter; indexesAndSearchesWithFacets expects
        // the stored title without it.
        indexer.add(doc("1", "apple pie recipe\uFFFE", "a"));
        indexer.addDocuments(Arrays.asList(doc("2", "apple tart recipe", "b"), doc("3", "banana bread", "c"), doc("4", "apple juice", "a")));
        // A single commit makes all four documents visible to searchers.
        indexer.commit();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The client connections are closed before the server they talk to stops.
        SolrServerFactoryFacade.shutdown();
        solr.stop();
    }

    /**
     * Copies the ids into a sorted list, since hit order follows score and the tests compare sets
     * of ids.
     */
    private static List<String> sorted(SearchResultDocumentList<String> list) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            ids.add(list.get(i));
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void indexesAndSearchesWithFacets() throws Exception {
        SearchQuery query = new StandardSearchQuery("collection1").setQuery("Title", "apple");
        // Docs 1, 2 and 4 have apple in their titles.
        assertEquals(Arrays.asList("1", "2", "4"), sorted(searcher.search(query, 0, 20, IDS).getResultDocumentList()));
        // both the phrase and the term clause search the given field only
        assertEquals(0L, searcher.search(new StandardSearchQuery("collection1").setQuery("Tag_s", "apple"), 0, 20, IDS).getResultDocumentList().getNumFound());

        SearchResult<String> faceted = searcher.facetedSearch(new StandardSearchQuery("collection1").addFacetField("Tag_s"), 0, 0, null);
        FacetField tags = faceted.getFacetField("Tag_s");
        // Facet values come most frequent first, and tag a is on docs 1 and 4.
        assertEquals(2L, tags.getValues().get(0).getCount());

        SearchResult<String> stored = searcher.search(new StandardSearchQuery("collection1").setQuery("id", "1"), 0, 1,
                new SearchResultWithHighlightObjectBuilder<String>() {
                    @Override
                    public String build(SolrDocument doc, Map<String, List<String>> highlighting) {
                        return (String) doc.getFieldValue("Title");
                    }
                });
        // Reading the stored title back shows that the trailing U+FFFE was dropped.
        assertEquals("apple pie recipe", stored.getResultDocumentList().get(0));
    }

    @Test
    public void mustNotFilterOfTwoTermsExcludesBoth() throws Exception {
        SearchQuery query = new StandardSearchQuery("collection1").addFilterQuery("Tag_s", Arrays.asList("a", "b"), SearchQuery.Occur.MUST_NOT);
        // Excluding tags a and b leaves only doc 3, tagged c; a clause that dropped just one of
        // the tags would let docs 1, 2 or 4 through.
        assertEquals(Arrays.asList("3"), sorted(searcher.search(query, 0, 20, IDS).getResultDocumentList()));
        query = new StandardSearchQuery("collection1").addFilterQuery("Tag_s", Arrays.asList("b", "c"), SearchQuery.Occur.SHOULD);
        // With SHOULD, either tag matches: b is on doc 2 and c is on doc 3.
        assertEquals(Arrays.asList("2", "3"), sorted(searcher.search(query, 0, 20, IDS).getResultDocumentList()));
    }

    @Test
    public void edismaxAutoCompleteAndMoreLikeThis() throws Exception {
        EdismaxSearchQuery edismax = new EdismaxSearchQuery("collection1", "recipe");
        edismax.addQueryField("Title", 2f);
        // Only docs 1 and 2 have recipe in their titles.
        assertEquals(Arrays.asList("1", "2"), sorted(searcher.search(edismax, 0, 20, IDS).getResultDocumentList()));

        SearchResultDocumentList<String> suggestions = searcher.autoComplete("collection1", "apple").getResultDocumentList();
        // The titles of docs 1, 2 and 4 all begin with apple; the test expects doc 4's title, the
        // one with the largest SearchCount_l, to come first.
        assertEquals("apple juice", suggestions.get(0));

        SearchQuery mlt = new StandardSearchQuery("collection1").setQuery("id", "2");
        mlt.addMltQueryField("Title", 1f);
        SearchResultDocumentList<String> similar = searcher.moreLikeThisSearch(mlt, new SearchResultObjectBuilder<String>() {
            @Override
            public String build(SolrDocument doc) {
                return (String) doc.getFieldValue("id");
            }
        });
        // Doc 1 shares apple and recipe with doc 2's title, while doc 3, banana bread, shares no
        // title term.
        assertTrue(sorted(similar).contains("1"));
        assertTrue(!sorted(similar).contains("3"));
    }

    @Test(expected = SearchException.class)
    public void aSearcherReplayedOnTheCloudStillThrowsItsOwnSearchException() throws Exception {
        // The missing core has a single-server URL on the running Solr and a ZooKeeper host that
        // this test does not start, and the flag turns on the cloud path too; the test expects the
        // searcher's own SearchException rather than another exception type.
        ConfigReaderManager.getSimpleReader().setValue("solr.SingleServer.BaseUrl.missing", "http://127.0.0.1:" + solr.getLocalPort() + "/solr/missing");
        ConfigReaderManager.getSimpleReader().setValue("solr.ZkHost.missing", "127.0.0.1:1");
        ConfigReaderManager.getSimpleReader().setValue("enableSolrCloudTest", "true");
        try {
            SolrServerFactoryFacade.getDefaultServerSearcher("missing").search(new StandardSearchQuery("collection1", "apple"), 0, 1, IDS);
        } finally {
            // Resetting the flag in finally keeps the cloud path off for the other tests.
            ConfigReaderManager.getSimpleReader().setValue("enableSolrCloudTest", "false");
        }
    }

    @Test
    public void deletesByIdAndByQuery() throws Exception {
        indexer.add(doc("10", "temporary", "t"), true);
        indexer.add(doc("11", "temporary", "t"), true);
        indexer.deleteById("10", true);
        SearchQuery query = new StandardSearchQuery("collection1").setQuery("Tag_s", "t");
        // After doc 10 is deleted by id, only doc 11 remains under tag t.
        assertEquals(1L, searcher.search(query, 0, 10, IDS).getResultDocumentList().getNumFound());
        // An empty value list must not throw; the following call with t is the one that removes
        // doc 11.
        indexer.deleteByQuery("Tag_s", Collections.<String>emptyList(), true);
        indexer.deleteByQuery("Tag_s", Arrays.asList("t"), true);
        assertEquals(0L, searcher.search(query, 0, 10, IDS).getResultDocumentList().getNumFound());
    }
}
