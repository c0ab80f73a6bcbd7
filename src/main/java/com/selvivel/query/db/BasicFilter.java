package com.selvivel.query.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds one SQL condition with "?" placeholders; getParams lists the bound values in placeholder
 * order.
 */
public class BasicFilter implements IQueryFilter {

	/**
	 * The op strings are joined directly to the field and "?", so "a<?" or "a like ?".
	 */
	public static enum RELATIONAL_OPERATOR {
		LESS_THAN("<"), GREATER_THAN(">"), LESS_THAN_OR_EQUAL_TO("<="), GREATER_THAN_OR_EQUAL_TO(">="), EQUIVALENT(
				"="), NOT_EQUIVALENT("!="), LIKE(" like ");
		final String op;

		private RELATIONAL_OPERATOR(String op) {
			this.op = op;
		}
	}

	public static enum IN_OPERATOR {
		IN(" in "), NOT_IN(" not in ");
		final String op;

		private IN_OPERATOR(String op) {
			this.op = op;
		}
	}

	public static enum NULL_OPERATOR {
		IS_NULL(" is NULL "), NOT_NULL(" is not NULL ");
		final String op;

		private NULL_OPERATOR(String op) {
			this.op = op;
		}
	}

	/**
	 * Compares two columns, so no parameter is bound and field2 is written literally into the SQL.
	 */
	public static enum FIELD_RELATIONAL_OPERATOR {
		LESS_THAN(" < "), GREATER_THAN(" > "), LESS_THAN_OR_EQUAL_TO(" <= "), GREATER_THAN_OR_EQUAL_TO(" >= "), EQUIVALENT(
				" = "), NOT_EQUIVALENT(" != ");
		final String op;

		private FIELD_RELATIONAL_OPERATOR(String op) {
			this.op = op;
		}
	}

	private StringBuilder filterClause = new StringBuilder();
	private List<Object> params = new ArrayList<Object>();

	/**
	 * 简单的比较过滤器<br>
	 * 例如：field1 &lt; ?
	 * 
	 * @param field
	 *            字段名称
	 * @param operator
	 * @param value
	 */
	public BasicFilter(String field, RELATIONAL_OPERATOR operator, Object value) {
		// The field name goes into the SQL as written; only the value is bound.
		filterClause.append(field).append(operator.op).append("?");
		params.add(value);
	}

	/**
	 * IN过滤器<br>
	 * filterClause:field in (?,?,?,?)<br>
	 * params:value1 value2 value3 value4
	 * 
	 * @param field
	 *            字段名称
	 * @param whereInCollection
	 */
	public BasicFilter(String field, Collection<?> whereInCollection) {
		this(field, IN_OPERATOR.IN, whereInCollection);
	}

	/**
	 * IN过滤器<br>
	 * filterClause:field in (?,?,?,?)<br>
	 * params:value1 value2 value3 value4
	 * 
	 * @param field
	 *            字段名称
	 * @param operator
	 *            see {@link IN_OPERATOR }
	 * @param whereInCollection
	 */
	public BasicFilter(String field, IN_OPERATOR operator, Collection<?> whereInCollection) {
		// An empty list would give "in ()", which is invalid SQL, so it is rejected.
		if (whereInCollection == null || whereInCollection.isEmpty()) {
			throw new IllegalArgumentException("参数whereInCollection不能为空！");
		}
		filterClause.append(field).append(operator.op).append("(");
		// Three values give "field in (?,?,?)", one placeholder per element, in the collection's
		// iteration order.
		for (int i = 0; i < whereInCollection.size(); i++) {
			if (i > 0)
				filterClause.append(",");
			filterClause.append("?");
		}
		filterClause.append(")");
		params.addAll(whereInCollection);
	}

	/**
	 * NULL过滤器<br>
	 * filterClause:field is NULL<br>
	 * 
	 * @param field
	 *            字段名称
	 * @param operator
	 *            see {@link #NULL_OPERATOR }
	 */
	public BasicFilter(String field, NULL_OPERATOR operator) {
		filterClause.append(field).append(operator.op);
	}

	/**
	 * 简单字段的比较过滤器<br>
	 * field1比较field2<br>
	 * 
	 * @param field1
	 *            字段名称
	 * @param operator
	 * @param field2
	 *            字段名称
	 */
	public BasicFilter(String field1, FIELD_RELATIONAL_OPERATOR operator, String field2) {
		filterClause.append(field1).append(operator.op).append(field2);
	}

	@Override
	public String getFilterClause() {
		return filterClause.toString();
	}

	@Override
	public List<Object> getParams() {
		// The live list is returned, not a copy.
		return params;
	}

}
