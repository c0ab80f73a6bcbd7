/*
 * Pairs a filter with the Occur connector that joins it to the preceding clause in a
 * BooleanFilter; toString puts the connector before the clause, e.g. MUST with a=? gives " and
 * a=?".
 */
package com.selvivel.query.db;

public class BooleanClause {
	private IQueryFilter filter;
	private BooleanFilter.Occur occur;

	public BooleanClause(IQueryFilter filter, BooleanFilter.Occur occur) {
		this.filter = filter;
		this.occur = occur;
	}

	public IQueryFilter getFilter() {
		return filter;
	}

	public void setFilter(IQueryFilter filter) {
		this.filter = filter;
	}

	public BooleanFilter.Occur getOccur() {
		return occur;
	}

	public void setOccur(BooleanFilter.Occur occur) {
		this.occur = occur;
	}

	public String toString() {
		return occur + filter.getFilterClause();
	}

}
