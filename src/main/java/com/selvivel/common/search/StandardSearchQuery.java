/*
 * Escapes Solr query syntax in user text, then builds a query that ORs a boosted exact-phrase
 * match with the plain terms. Blank input leaves the existing query unchanged.
 */
package com.selvivel.common.search;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.util.ClientUtils;

public class StandardSearchQuery extends SearchQuery {
	public StandardSearchQuery(String collection) {
		super(collection);
	}
	
	public StandardSearchQuery(String collection, String query) {
		super(collection, query);
	}

	@Override
	public SearchQuery setQuery(String query) {
		if (!StringUtils.isBlank(query)) {
			//escape the query
			query = ClientUtils.escapeQueryChars(query);
			// For the text foo and a boost of 2.0, the result is "foo"^2.0 OR foo, so documents
			// matching the whole phrase rank higher.
			query = getWholeWordMatchBoostQuery(query, DEFAULT_PHRASE_QUERY_BOOST).toString();
			this.query.setQuery(query);
		}
		return this;
	}

	@Override
	public SearchQuery setQuery(String field, String query) {
		if (!StringUtils.isBlank(field) && !StringUtils.isBlank(query)) {
			//escape the query
			query = ClientUtils.escapeQueryChars(query);
			query = getWholeWordMatchBoostQuery(query, DEFAULT_PHRASE_QUERY_BOOST).toString();
			// Grouped, so the field applies to both the quoted phrase and the clause after OR.
			this.query.setQuery(new StringBuilder(field).append(":(").append(query).append(")").toString());
		}
		return this;
	}
	
	private StringBuilder  getWholeWordMatchBoostQuery(String query, float boost){
		 // Escaping happens before this call, so quotes inside the user's text cannot close the
		 // phrase early.
		 return new StringBuilder("\"" ).append(query).append("\"^").append(boost).append(" OR ").append(query);
	}
}
