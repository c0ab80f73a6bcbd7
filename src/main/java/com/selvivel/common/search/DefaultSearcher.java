/*
 * Runs queries built by SearchQuery against one SolrServer and turns the responses into
 * SearchResult objects. Each public method takes the SolrQuery held inside the SearchQuery. Search
 * methods apply paging with setQueryParam, and every method sends the query and wraps any client
 * failure in SearchException. Each returned document is then mapped by a caller-supplied builder
 * into a SearchResultDocumentList. Paging and faceting change the caller's query object in place,
 * so those settings stay on a SearchQuery that is reused. Faceted, auto-complete and
 * more-like-this searches reuse the same two mapping helpers.
 */
package com.selvivel.common.search;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.params.CommonParams;
import org.apache.solr.common.params.MoreLikeThisParams;

public class DefaultSearcher implements Searcher {

	private static final String AUTOCOMPLETE_FIELD = "AC_Keyword";
	private static final String SOLR_DOCUMENT_UNIQUE_KEY = "id";
	private static final int DEFAULT_ROWS = 10;

	private SolrServer solrServer;

	/**
	 * Package-private so that only code in this package creates searchers around a given server;
	 * shutdown closes that same server.
	 */
	DefaultSearcher(SolrServer solrServer) {
		this.solrServer = solrServer;
	}

	SolrServer getSolrServer() {
		return solrServer;
	}

	@Override
	public <T> SearchResult<T> search(SearchQuery searchQuery, int offset,
			int rows, SearchResultWithHighlightObjectBuilder<T> builder)
			throws SearchException {

		SolrQuery query = searchQuery.getSolrQuery();
		return search(query, offset, rows, builder);
	}

	private <T> SearchResult<T> search(SolrQuery query, int offset, int rows,
			SearchResultWithHighlightObjectBuilder<T> builder)
			throws SearchException {

		query = setQueryParam(query, offset, rows);
		return search_ObjectList(query, builder);
	}

	private <T> SearchResult<T> search_ObjectList(SolrQuery query,
			SearchResultWithHighlightObjectBuilder<T> builder)
			throws SearchException {

		QueryResponse rsp = null;
		try {
			rsp = solrServer.query(query);
		} catch (Exception e) {
			throw new SearchException(e.getMessage(), e);
		}

		// The raw response stays inside the result for facets and timings, and the mapped
		// documents go straight into its package-visible field.
		SearchResult<T> result = new SearchResult<T>(rsp);
		result.resultDocumentList = genWithHighlightObjectList(rsp, builder);
		return result;
	}

	@Override
	public <T> SearchResult<T> facetedSearch(SearchQuery searchQuery,
			int offset, int rows, SearchResultWithHighlightObjectBuilder<T> builder) throws SearchException {

		SolrQuery query = searchQuery.getSolrQuery();
		return facetedSearch(query, offset, rows, builder);
	}

	private <T> SearchResult<T> facetedSearch(SolrQuery query, int offset,
			int rows, SearchResultWithHighlightObjectBuilder<T> builder)
			throws SearchException {

		query = setQueryParam(query, offset, rows);
		return facetedSearch(query, builder);
	}

	private <T> SearchResult<T> facetedSearch(SolrQuery query,
			SearchResultWithHighlightObjectBuilder<T> builder) throws SearchException {

		// Faceting is switched on here, however the query was built; which fields are faceted
		// comes from SearchQuery.addFacetField.
		query.setFacet(true);
		QueryResponse rsp = null;
		try {
			rsp = solrServer.query(query);
		} catch (Exception e) {
			throw new SearchException(e.getMessage(), e);
		}

		SearchResult<T> result = new SearchResult<T>(rsp);
		// Unlike search, a null builder is allowed here. The result then carries only facets and
		// timings, and getResultDocumentList returns null.
		if (builder != null) {
			result.resultDocumentList = genWithHighlightObjectList(rsp, builder);
		}
		return result;
	}

	@Override
	public SearchResult<String> autoComplete(String collection,
			String sourceWord) throws SearchException {

		// Blank input, null included, returns null instead of an empty result and sends no
		// request.
		if (StringUtils.isBlank(sourceWord)) {
			return null;
		}
		EdismaxSearchQuery query = new EdismaxSearchQuery(collection, sourceWord);
		for (String field : new String[]{AUTOCOMPLETE_FIELD}) {
			query.addQueryField(field);
		}
		// Multiplies each document's score by its SearchCount_l value, so more-searched keywords
		// rank higher.
		query.addEDisMaxBoost("SearchCount_l");
		QueryResponse rsp = null;
		try {
			rsp = solrServer.query(query.getSolrQuery());
		} catch (Exception e) {
			throw new SearchException(e.getMessage(), e);
		}
		// Each hit maps to its AC_Keyword text; a document without that field yields a null entry
		// in the list.
		SearchResultDocumentList<String> documentList = genObjectList(rsp,
				new SearchResultObjectBuilder<String>() {
					@Override
					public String build(SolrDocument doc) {
						return (String) doc.getFieldValue(AUTOCOMPLETE_FIELD);
					}
				});
		SearchResult<String> searchResult = new SearchResult<String>(rsp);
		searchResult.resultDocumentList = documentList;
		return searchResult;
	}

	@Override
	public <T> SearchResultDocumentList<T> moreLikeThisSearch(
			SearchQuery searchQuery,
			SearchResultObjectBuilder<T> builder) throws SearchException {

		SolrQuery query = searchQuery.getSolrQuery();
		// check required mlt parameter.
		if (query.get(MoreLikeThisParams.SIMILARITY_FIELDS) == null) {
			throw new IllegalArgumentException("Missing required parameter: "
					+ MoreLikeThisParams.SIMILARITY_FIELDS + "!");
		}

		// Sends the request to the /mlt handler through the qt parameter. That handler needs the
		// similarity fields, which is why they are checked above.
		query.setParam(CommonParams.QT, new String[]{"/" + MoreLikeThisParams.MLT});
		QueryResponse rsp = null;
		try {
			rsp = solrServer.query(query);
		} catch (Exception e) {
			throw new SearchException(e.getMessage(), e);
		}
		return genObjectList(rsp, builder);
	}

	// *********private method*********
	private <T> SearchResultDocumentList<T> genWithHighlightObjectList(
			QueryResponse rsp,
			SearchResultWithHighlightObjectBuilder<T> builder) {

		SearchResultDocumentList<T> docList = new SearchResultDocumentList<T>();
		SolrDocumentList docs = rsp.getResults();
		// A response without a result list gives an empty list: numFound and start stay 0 and
		// maxScore stays null.
		if (docs != null) {
			docList.setMaxScore(docs.getMaxScore());
			docList.setNumFound(docs.getNumFound());
			docList.setStart(docs.getStart());
			for (SolrDocument doc : docs) {
				// Highlighting is keyed by the unique key, so each document's id must be a String;
				// setFields always asks for it. The builder gets null when the response has no
				// highlighting or none for this id.
				String id = (String) doc.getFieldValue(SOLR_DOCUMENT_UNIQUE_KEY);
				docList.add(builder.build(doc, rsp.getHighlighting() == null ? null
						: rsp.getHighlighting().get(id)));
			}
		}
		return docList;
	}

	private <T> SearchResultDocumentList<T> genObjectList(QueryResponse rsp,
			SearchResultObjectBuilder<T> builder) {

		SearchResultDocumentList<T> docList = new SearchResultDocumentList<T>();
		SolrDocumentList docs = rsp.getResults();
		if (docs != null) {
			docList.setMaxScore(docs.getMaxScore());
			docList.setNumFound(docs.getNumFound());
			docList.setStart(docs.getStart());
			for (SolrDocument doc : docs) {
				docList.add(builder.build(doc));
			}
		}
		return docList;
	}

	private SolrQuery setQueryParam(SolrQuery query, int offset, int rows) {
		// Negative paging arguments are rejected before the query is changed at all.
		if (offset < 0) {
			throw new IllegalArgumentException("Argument offset is negative!");
		}
		if (rows < 0) {
			throw new IllegalArgumentException("Argument rows is negative!");
		}
		query.setStart(offset);
		// A rows value of 0 or exactly 10 leaves the rows parameter unchanged, so Solr's default
		// or an earlier value applies. For example, rows=25 sets 25, while rows=10 sets nothing.
		if(rows > 0 && rows != DEFAULT_ROWS) {
			query.setRows(rows);
		}
		return query;
	}

	@Override
	public void shutdown() {
		solrServer.shutdown();
	}
}
