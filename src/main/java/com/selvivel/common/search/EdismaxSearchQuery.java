/*
 * Adds extended-dismax parameters to a SearchQuery: multiplicative boost expressions and the qf
 * and pf field lists. Each call to a field method grows its list by one space-separated entry, and
 * the methods return this so calls can be chained.
 */
package com.selvivel.common.search;

public class EdismaxSearchQuery extends SearchQuery {

	public EdismaxSearchQuery(String collection) {
		super(collection);
	}

	public EdismaxSearchQuery(String collection, String query) {
		super(collection, query);
	}

	public EdismaxSearchQuery addEDisMaxBoost(String boostParam) {
		// add keeps any earlier values, so each call sends one more boost parameter.
		query.add("boost", new String[]{boostParam});
		return this;
	}

	public EdismaxSearchQuery addQueryField(String field) {
		return addQueryField(field, null);
	}

	/**
	 * Appends to any existing qf. For example, addQueryField("Title", 2f) followed by
	 * addQueryField("Body") gives "Title^2.0 Body".
	 */
	public EdismaxSearchQuery addQueryField(String field, Float boost) {
		String qf = query.get("qf");
		if (qf == null) {
			qf = "";
		} else {
			qf = qf + " ";
		}
		qf = qf + field;
		if (boost != null) {
			qf = qf + "^" + boost;
		}
		query.setParam("qf", new String[]{qf});
		return this;
	}

	public EdismaxSearchQuery addPhraseField(String field, Float boost) {
		String pf = query.get("pf");
		if (pf == null) {
			pf = "";
		} else {
			pf = pf + " ";
		}
		pf = pf + field;
		if (boost != null) {
			pf = pf + "^" + boost;
		}
		query.setParam("pf", new String[]{pf});
		return this;
	}
}
