/*
 * Callback that maps one Solr document to a result object of type T.
 */
package com.selvivel.common.search;

import org.apache.solr.common.SolrDocument;

public interface SearchResultObjectBuilder<T> {

	public T build(SolrDocument doc);
}
