/*
 * Holds one SolrQuery and offers chained methods that fill in its parameters before a Searcher
 * call; subclasses add parser-specific parameters through the protected query field. The
 * constructor chooses the main query, match-all when none is given, and always adds a collection
 * parameter. Free text passed to setQuery is escaped, but filter terms and field names go in
 * verbatim, so callers must pass valid query syntax there. DefaultSearcher gets the same SolrQuery
 * object from getSolrQuery and modifies it in place.
 */
package com.selvivel.common.search;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.ORDER;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.params.GroupParams;
import org.apache.solr.common.params.MoreLikeThisParams;

public abstract class SearchQuery {

	/**
	 * The list-taking addFilterQuery throws when given more terms than this.
	 */
	private static final int MAX_FILTER_QUERY_TERMS = 1024;

	protected static final float DEFAULT_PHRASE_QUERY_BOOST = 10F;

	protected final SolrQuery query;

	public enum Occur {

		MUST {

			@Override
			public String toString() {
				// Occur text is placed directly between terms, so spacing matters: " AND ", " OR
				// ", and " -" as a prefix.
				return " AND ";
			}
		},
		SHOULD {

			@Override
			public String toString() {
				return " OR ";
			}
		},
		MUST_NOT {

			@Override
			public String toString() {
				return " -";
			}
		}
	}

	public SearchQuery(String collection) {
		this(collection, null);
	}

	public SearchQuery(String collection, String query) {

		// A null or blank query becomes *:*, which matches every document.
		if (StringUtils.isBlank(query)) {
			this.query = getDefaultQuery();
		} else {
			this.query = new SolrQuery();
			setQuery(query);
		}
		// Every query carries the collection name as a request parameter, whichever constructor
		// was used.
		this.query.set("collection", new String[]{collection});
	}

	private SolrQuery getDefaultQuery() {
		return new SolrQuery("*:*");
	}

	SolrQuery getSolrQuery() {
		return query;
	}

	SearchQuery setParam(String name, String... values) {
		this.query.setParam(name, values);
		return this;
	}

	public SearchQuery setQuery(String query) {
		if (!StringUtils.isBlank(query)) {
			// Escaping makes the text one literal term, e.g. a:b becomes a\:b, so any query
			// operators the caller types are not interpreted.
			query = ClientUtils.escapeQueryChars(query);
			this.query.setQuery(query);
		}
		return this;
	}

	public SearchQuery setQuery(String field, String query) {
		// A blank field or query leaves the current main query unchanged.
		if (StringUtils.isBlank(field) || StringUtils.isBlank(query)) {
		} else {
			query = ClientUtils.escapeQueryChars(query);
			this.query.setQuery(new StringBuilder(field).append(":")
					.append(query).toString());
		}
		return this;
	}

	public SearchQuery setFields(String... fields) {
		if (fields != null) {
			this.query.setFields(fields);
			// id is always added to the field list because DefaultSearcher looks up highlighting
			// by each document's id.
			this.query.addField("id");
		}
		return this;
	}

	public SearchQuery addFilterQuery(String field, String queryTerm) {
		// The term is not escaped and a null term adds nothing; for example, ("type", "book") adds
		// the filter type:book.
		if (queryTerm != null) {
			this.query.addFilterQuery(field + ":" + queryTerm);
		}
		return this;
	}

	/**
	 * Merge the queryTerms into one filter query joined by the occur, e.g.
	 * field:(Term1 OR Term2). At most 1024 terms are accepted.
	 */
	public <T> SearchQuery addFilterQuery(String field,
			Collection<String> queryTerms, Occur occur) {

		if (queryTerms == null || queryTerms.isEmpty()) {
			// do Nothing.
		} else {
			// The size is checked before any text is built, so an oversized collection leaves the
			// query unchanged.
			if (queryTerms.size() > MAX_FILTER_QUERY_TERMS) {
				throw new IllegalArgumentException(
						"queryTerms size is too large! queryTerms:\n"
								+ queryTerms);
			}
			StringBuilder fq = null;
			for (String term : queryTerms) {
				if (fq == null) {
					fq = new StringBuilder();
					// For MUST_NOT the first term is also prefixed; e.g. [a, b] gives
					// "field:( -a -b)", while SHOULD gives "field:(a OR b)".
					if (occur.equals(Occur.MUST_NOT)) {
						fq.append(occur.toString());
					}
				} else {
					fq.append(occur.toString());
				}
				fq.append(term);
			}
			this.query.addFilterQuery(field + ":(" + fq.toString() + ")");
		}
		return this;
	}

	/**
	 * Do not support multi-alternate field
	 */
	public SearchQuery addHighlightField(String field) {
		this.query.addHighlightField(field);
		// The field is also its own alternate, so a document without highlight snippets still
		// returns that field's text.
		this.query.setParam("f." + field + ".hl.alternateField",
				new String[]{field});
		return this;
	}

	public SearchQuery addFacetField(String... fields) {
		this.query.addFacetField(fields);
		return this;
	}

	public SearchQuery addFacetField(String facetField) {
		this.query.addFacetField(facetField);
		return this;
	}

	public SearchQuery setFacetSort(String sort) {
		this.query.setFacetSort(sort);
		return this;
	}

	/**
	 * MLT Query. E.g. query.setMltStreamBody("some text");
	 */
	public SearchQuery setMltStreamBody(String streamBody) {

		// stream.body supplies the text to find similar documents for, in place of a stored
		// document.
		query.set("stream.body", new String[]{streamBody});
		return this;
	}

	/**
	 * MLT Query. E.g. <br/>
	 * query.addMltField("Title").addMltField("Item_Subtitle");
	 */
	public SearchQuery addMltField(String mltField) {

		String mltFl = query.get(MoreLikeThisParams.SIMILARITY_FIELDS);
		if (mltFl == null) {
			mltFl = "";
		} else {
			// mlt.fl is comma-separated: Title followed by Item_Subtitle gives
			// Title,Item_Subtitle.
			mltFl = mltFl + ",";
		}
		mltFl = mltFl + mltField;
		query.set(MoreLikeThisParams.SIMILARITY_FIELDS,
				new String[]{mltFl});
		return this;
	}

	/**
	 * MLT Query. E.g.
	 * query.addMltQueryField("Title",100).addMltQueryField
	 * ("Item_Subtitle",40);
	 */
	public SearchQuery addMltQueryField(String field, float boost) {

		String qf = this.query.get(MoreLikeThisParams.QF);
		if (qf == null) {
			qf = "";
		} else {
			qf = qf + " ";
		}
		// mlt.qf is space-separated with boosts, e.g. Title^100.0 Item_Subtitle^40.0. The field is
		// also appended to mlt.fl, which moreLikeThisSearch requires.
		qf = qf + field + "^" + boost;
		this.query.setParam(
				MoreLikeThisParams.QF,
				new String[]{qf});
		addMltField(field);
		return this;
	}

	/* common setting */
	public SearchQuery addSortOrder(String field, ORDER order) {

		this.query.addSort(field, order);
		return this;
	}

	public SearchQuery addGroupField(String field) {

		// Turns grouping on; each call adds another group.field value and leaves the earlier ones
		// in place.
		this.query.set(GroupParams.GROUP, true);
		this.query.add(GroupParams.GROUP_FIELD,
				new String[]{field});
		return this;
	}

	public SearchQuery setGroupMain(boolean enableGroupMain) {

		query.set(GroupParams.GROUP_MAIN, enableGroupMain);
		return this;
	}
	
	/**
	 * Get solr query string
	 */
	public String getQuery() {
		// Returns the main query as it will be sent: escaped text, field:text, or *:* by default.
		return query.getQuery();
	}

	@Override
	public String toString() {
		return query.toString();
	}
}
