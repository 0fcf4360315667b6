// Stand-in for xUtils 2 (com.lidroid.xutils): DbUtils, a small annotation-driven ORM over android.database.sqlite.
package com.lidroid.xutils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * An entity's columns are its own non-static, non-transient fields of type int, long, float, double,
 * boolean (their boxed forms too), String or an enum (stored by name); fields of other types are not
 * stored. The column name is @Id(column) / @Column(column), else the field name. The key is the @Id
 * field, else a field named "id" or "_id"; an int/Integer/long/Long key is AUTOINCREMENT and left
 * out of inserts. The table name is @Table(name), else the class name with '.' as '_'. Each call
 * creates the entity's table first if it does not exist yet.
 */
public class DbUtils {

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;
		private String dbDir;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext();
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		/** Null keeps the app's default database folder. */
		public void setDbDir(String dbDir) {
			this.dbDir = dbDir;
		}
	}

	/** The mapping of one entity class. */
	private static class TableInfo {
		String name;
		Field id;
		boolean autoIncrement;
		final List<Field> fields = new ArrayList<Field>(); // every column, the key included
		final List<String> columns = new ArrayList<String>(); // their names, in the same order
	}

	private final SQLiteDatabase db;
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(DaoConfig config) {
		if (config.dbDir == null) {
			db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
		} else {
			File dir = new File(config.dbDir);
			dir.mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(new File(dir, config.dbName), null);
		}
		// A changed version only rewrites the stored number here; xUtils 2 instead calls the
		// upgrade listener of its DaoConfig, or drops all tables when none is set.
		if (db.getVersion() != config.dbVersion) {
			db.setVersion(config.dbVersion);
		}
	}

	public static DbUtils create(DaoConfig daoConfig) {
		// Opens a new DbUtils on every call, while xUtils 2 keeps one instance per database name
		// and returns that again.
		return new DbUtils(daoConfig);
	}

	/** When true, deleteAll(List) runs as one transaction. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** When true, each statement is logged. */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		table(entityType);
	}

	public Cursor execQuery(String sql) throws DbException {
		log(sql);
		try {
			return db.rawQuery(sql, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void save(Object entity) throws DbException {
		insert(entity);
	}

	/** Inserts the entity and writes the new row id into its auto-increment key. */
	public boolean saveBindingId(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		long rowId = insert(entity);
		if (t.autoIncrement) {
			try {
				Class<?> type = t.id.getType();
				if (type == int.class || type == Integer.class) {
					t.id.set(entity, Integer.valueOf((int) rowId));
				} else {
					t.id.set(entity, Long.valueOf(rowId));
				}
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<Object> rows = query(selector, " LIMIT 1");
		return rows.isEmpty() ? null : (T) rows.get(0);
	}

	/** Never null; empty when nothing matches. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		// This stub creates a missing table and then answers empty, or null for findFirst; xUtils
		// 2 returns null from both without creating the table.
		return (List<T>) query(selector, "");
	}

	/** Writes the named columns (all but the key when none are named) of the row with the entity's key. */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		TableInfo t = table(entity.getClass());
		List<String> only = Arrays.asList(updateColumnNames);
		ContentValues values = new ContentValues();
		try {
			for (int i = 0; i < t.fields.size(); i++) {
				Field f = t.fields.get(i);
				String column = t.columns.get(i);
				if (f != t.id && (only.isEmpty() || only.contains(column))) {
					put(values, column, f.get(entity));
				}
			}
			String where = t.columns.get(t.fields.indexOf(t.id)) + " = ?";
			log("UPDATE " + t.name + " SET " + values + " WHERE " + where);
			db.update(t.name, values, where, new String[] { String.valueOf(t.id.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Deletes the row with the entity's key. */
	public void delete(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		try {
			String where = t.columns.get(t.fields.indexOf(t.id)) + " = ?";
			log("DELETE FROM " + t.name + " WHERE " + where);
			db.delete(t.name, where, new String[] { String.valueOf(t.id.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		TableInfo t = table(entityType);
		log("DELETE FROM " + t.name + " WHERE " + whereBuilder.getSql());
		try {
			db.delete(t.name, whereBuilder.getSql(), whereBuilder.getArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		TableInfo t = table(entityType);
		log("DELETE FROM " + t.name);
		try {
			db.delete(t.name, null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Deletes each entity by its key; nothing for a null or empty list. */
	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		if (allowTransaction) {
			db.beginTransaction();
		}
		try {
			for (Object entity : entities) {
				delete(entity);
			}
			if (allowTransaction) {
				db.setTransactionSuccessful();
			}
		} finally {
			if (allowTransaction) {
				db.endTransaction();
			}
		}
	}

	private long insert(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (int i = 0; i < t.fields.size(); i++) {
				Field f = t.fields.get(i);
				if (!(f == t.id && t.autoIncrement)) {
					put(values, t.columns.get(i), f.get(entity));
				}
			}
			log("INSERT INTO " + t.name + " " + values);
			return db.insertOrThrow(t.name, null, values);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private List<Object> query(Selector selector, String limit) throws DbException {
		TableInfo t = table(selector.getEntityType());
		WhereBuilder where = selector.getWhereBuilder();
		String sql = "SELECT * FROM " + t.name + (where == null ? "" : " WHERE " + where.getSql()) + limit;
		log(sql);
		List<Object> rows = new ArrayList<Object>();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, where == null ? null : where.getArgs());
			Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
			constructor.setAccessible(true);
			while (c.moveToNext()) {
				Object entity = constructor.newInstance();
				for (int i = 0; i < t.fields.size(); i++) {
					Field f = t.fields.get(i);
					int index = c.getColumnIndex(t.columns.get(i));
					if (index < 0 || (c.isNull(index) && f.getType().isPrimitive())) {
						continue;
					}
					f.set(entity, read(c, index, f.getType()));
				}
				rows.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rows;
	}

	/** The mapping of the entity class, its table created on first use. */
	private TableInfo table(Class<?> type) throws DbException {
		TableInfo t = new TableInfo();
		Table table = type.getAnnotation(Table.class);
		t.name = table != null ? table.name() : type.getName().replace('.', '_');
		Field byName = null;
		for (Field f : type.getDeclaredFields()) {
			int modifiers = f.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || sqlType(f.getType()) == null) {
				continue;
			}
			f.setAccessible(true);
			Id id = f.getAnnotation(Id.class);
			Column column = f.getAnnotation(Column.class);
			if (id != null) {
				t.id = f;
			} else if (f.getName().equals("id") || f.getName().equals("_id")) {
				byName = f;
			}
			t.fields.add(f);
			t.columns.add(id != null ? id.column() : column != null ? column.column() : f.getName());
		}
		if (t.id == null) {
			t.id = byName;
		}
		if (t.id == null) {
			throw new DbException("no @Id field in " + type.getName());
		}
		Class<?> idType = t.id.getType();
		t.autoIncrement = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
		synchronized (createdTables) {
			if (!createdTables.contains(type)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(t.name).append(" (");
				for (int i = 0; i < t.fields.size(); i++) {
					Field f = t.fields.get(i);
					sql.append(i == 0 ? "" : ", ").append(t.columns.get(i)).append(' ').append(sqlType(f.getType()));
					if (f == t.id) {
						sql.append(t.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
					}
				}
				sql.append(')');
				log(sql.toString());
				try {
					db.execSQL(sql.toString());
				} catch (SQLException e) {
					throw new DbException(e);
				}
				createdTables.add(type);
			}
		}
		return t;
	}

	/** The SQLite type of a field type, or null for a type that is not stored. */
	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == String.class || type.isEnum()) {
			return "TEXT";
		}
		// Types such as Date, byte[], short and char come out null here and are not stored, though
		// xUtils 2 maps them through its column converters.
		return null;
	}

	private static void put(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(column, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(column, ((Number) value).longValue());
		} else if (value instanceof Enum) {
			values.put(column, ((Enum<?>) value).name());
		} else {
			values.put(column, (String) value);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object read(Cursor c, int index, Class<?> type) {
		if (c.isNull(index)) {
			return null;
		}
		if (type == int.class || type == Integer.class) {
			return c.getInt(index);
		}
		if (type == long.class || type == Long.class) {
			return c.getLong(index);
		}
		if (type == boolean.class || type == Boolean.class) {
			return c.getInt(index) != 0;
		}
		if (type == float.class || type == Float.class) {
			return c.getFloat(index);
		}
		if (type == double.class || type == Double.class) {
			return c.getDouble(index);
		}
		if (type.isEnum()) {
			return Enum.valueOf((Class) type, c.getString(index));
		}
		return c.getString(index);
	}

	private void log(String sql) {
		if (debug) {
			Log.d("DbUtils", sql);
		}
	}
}
