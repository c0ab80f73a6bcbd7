package com.selvivel.query.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins child filters into one condition, wrapped in parentheses by default so it can be nested.
 */
public class BooleanFilter implements IQueryFilter {

	public static enum Occur {
		MUST {
			public String toString() {
				return " and ";
			}
		},
		SHOULD {
			public String toString() {
				return " or ";
			}
		},

		MUST_NOT {
			public String toString() {
				return " and not ";
			}
		}
	}

	/**
	 * This is static, so the limit is shared by every BooleanFilter.
	 */
	private static int maxClauseCount = 1024;

	public static class TooManyClauses extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public TooManyClauses() {
			super("maxClauseCount is set to " + maxClauseCount);
		}
	}

	private List<BooleanClause> booleanClauses = new ArrayList<BooleanClause>();

	private boolean needParenthesis = true;

	public BooleanFilter() {

	}

	/**
	 * Adds a clause to a boolean query.
	 * 
	 * @throws TooManyClauses
	 *             if the new number of clauses exceeds the maximum clause
	 *             number
	 */
	public void add(BooleanClause clause) {
		// Checked before adding, so at most 1024 clauses are kept.
		if (booleanClauses.size() >= maxClauseCount)
			throw new TooManyClauses();
		booleanClauses.add(clause);
	}

	/**
	 * Adds a clause to a boolean query.
	 * 
	 * @throws TooManyClauses
	 *             if the new number of clauses exceeds the maximum clause
	 *             number
	 */
	public void add(IQueryFilter filter, Occur occur) {
		add(new BooleanClause(filter, occur));
	}

	/**
	 * Returns the set of clauses in this query.
	 */
	public List<BooleanClause> getBooleanClauses() {
		return booleanClauses;
	}

	@Override
	public String getFilterClause() {
		if (booleanClauses.isEmpty()) {
			return "";
		}

		StringBuilder sb = null;
		for (BooleanClause clause : booleanClauses) {
			IQueryFilter filter = clause.getFilter();
			Occur occur = clause.getOccur();
			// The first clause's Occur is ignored. MUST_NOT on the first clause does not negate
			// it.
			if (sb == null) {
				sb = new StringBuilder();
				if (needParenthesis)
					sb.append("(");
			} else {
				// Joins left to right with no grouping, so "a and b or c" follows SQL precedence.
				sb.append(occur.toString());
			}
			sb.append(filter.getFilterClause());
		}
		if (needParenthesis)
			sb.append(")");
		return sb.toString();
	}

	@Override
	public List<Object> getParams() {
		// Collected in clause order so the values line up with the placeholders in
		// getFilterClause.
		List<Object> params = new ArrayList<Object>();
		for (BooleanClause clause : booleanClauses) {
			params.addAll(clause.getFilter().getParams());
		}
		return params;
	}

	public boolean isNeedParenthesis() {
		return needParenthesis;
	}

	/**
	 * 如果需要在最终生成的sql语句中添加括号，那么可以调用setNeedParenthesis方法把needParenthesis设置为true。默认是true
	 * 
	 * @param needParenthesis
	 */
	public void setNeedParenthesis(boolean needParenthesis) {
		this.needParenthesis = needParenthesis;
	}

}
