/*
 * Solr input document that filters text values before they are stored. String, StringBuilder and
 * StringBuffer values become Strings with non-character code points removed by UTF8Utils, other
 * values pass through unchanged, and null values are skipped in both addField and setField.
 */
package com.selvivel.common.search;

import com.selvivel.common.utils.UTF8Utils;

import org.apache.solr.common.SolrInputDocument;

public class PjaSolrInputDocument extends SolrInputDocument {

	private static final long serialVersionUID = 1L;

	@Override
	public void addField(String name, Object value, float boost) {

		value = filterUtf8StringValue(value);
		if (value != null) {
			super.addField(name, value, boost);
		}
	}

	@Override
	public void setField(String name, Object value, float boost) {

		value = filterUtf8StringValue(value);
		if (value != null) {
			super.setField(name, value, boost);
		}
	}

	private Object filterUtf8StringValue(Object value) {

		if (value == null) {
			return null;
		}
		if (value instanceof String || value instanceof StringBuilder
				|| value instanceof StringBuffer) {
			value = UTF8Utils.stripNonCharCodepoints(value.toString());
		}
		return value;
	}
}
