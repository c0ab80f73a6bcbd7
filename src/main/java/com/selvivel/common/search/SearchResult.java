/*
 * Wraps a Solr QueryResponse and reads facet data and timings from it on each call.
 * DefaultSearcher, in the same package, places the mapped documents in resultDocumentList after
 * construction. The list stays null when no mapping was done, as in facetedSearch with a null
 * builder.
 */
package com.selvivel.common.search;

import java.util.List;

import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;

public class SearchResult<T> {

	private final QueryResponse response;
	SearchResultDocumentList<T> resultDocumentList;

	SearchResult(QueryResponse response) {
		this.response = response;
	};

	public List<FacetField> getFacetFields() {
		return response.getFacetFields();
	}

	public List<FacetField> getFacetDates() {
		return response.getFacetDates();
	}

	public FacetField getFacetField(String name) {
		return response.getFacetField(name);
	}

	public FacetField getFacetDate(String name) {
		return response.getFacetDate(name);
	}

	public long getElapsedTime() {
		return response.getElapsedTime();
	}

	public long getQTime() {
		return response.getQTime();
	}
	
	public SearchResultDocumentList<T> getResultDocumentList() {
		return resultDocumentList;
	}
}
