/*
 * Callback that maps one Solr document, together with its highlight snippets grouped by field, to
 * a result object of type T.
 */
package com.selvivel.common.search;

import java.util.List;
import java.util.Map;

import org.apache.solr.common.SolrDocument;

public interface SearchResultWithHighlightObjectBuilder<T> {
	public T build(SolrDocument doc, Map<String, List<String>> highlighting);
}
