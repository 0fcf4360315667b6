// Stand-in for xUtils 2 (com.lidroid.xutils): WhereBuilder, one "column op ?" condition with its value as a parameter.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
	private final String sql;
	private final String[] args;

	private WhereBuilder(String sql, String[] args) {
		this.sql = sql;
		this.args = args;
	}

	/** A null value becomes IS NULL ("=") or IS NOT NULL (any other op). */
	public static WhereBuilder b(String columnName, String op, Object value) {
		if (value == null) {
			return new WhereBuilder(columnName + ("=".equals(op) ? " IS NULL" : " IS NOT NULL"), new String[0]);
		}
		if (value instanceof Boolean) {
			value = (Boolean) value ? 1 : 0;
		} else if (value instanceof Enum) {
			value = ((Enum<?>) value).name();
		}
		return new WhereBuilder(columnName + " " + op + " ?", new String[] { String.valueOf(value) });
	}

	/** The condition, with "?" for the value. */
	public String getSql() {
		return sql;
	}

	/** The values for the "?" in getSql(). */
	public String[] getArgs() {
		return args;
	}
}
