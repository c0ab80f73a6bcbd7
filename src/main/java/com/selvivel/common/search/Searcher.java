/*
 * Search operations on Solr: paged search with highlighting, faceted search, keyword auto-complete
 * and more-like-this, each failing with SearchException, plus shutdown to release the underlying
 * server.
 */
package com.selvivel.common.search;

public interface Searcher {

	/**
	 * emptyIfNull
	 */
	public <T> SearchResult<T> search(SearchQuery searchQuery, int offset, int rows, SearchResultWithHighlightObjectBuilder<T> builder) throws SearchException;

	/**
	 * In DefaultSearcher the builder may be null, which gives facets without any mapped documents.
	 */
	public <T> SearchResult<T> facetedSearch(SearchQuery searchQuery, int offset, int rows, SearchResultWithHighlightObjectBuilder<T> builder) throws SearchException;

	/**
	 * Returns null for a blank source word.
	 */
	public SearchResult<String> autoComplete(String collection, String sourceWord) throws SearchException;

	/**
	 * required QueryParam:SIMILARITY_FIELDS<br/>
	 * <br/>
	 * emptyIfNull : getDocumentList
	 */
	public <T> SearchResultDocumentList<T> moreLikeThisSearch(SearchQuery searchQuery, SearchResultObjectBuilder<T> builder) throws SearchException;

	public void shutdown();
}
