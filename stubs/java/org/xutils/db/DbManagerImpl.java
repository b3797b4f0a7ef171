// Stand-in for the xUtils 3 library: DbManager over android.database.sqlite, tables made from
// @Table/@Column on first use, values read and written by reflection; written for this project.
package org.xutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbManagerImpl implements DbManager {

    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<String, DbManagerImpl>();

    private final Context context;
    private final SQLiteOpenHelper helper;
    private final Set<String> createdTables = new HashSet<String>();

    private DbManagerImpl(Context context, DaoConfig config) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, config.getDbName(), null, config.getDbVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DbManager getInstance(Context context, DaoConfig config) {
        DbManagerImpl db = INSTANCES.get(config.getDbName());
        // A new Application (a new process, or a new test) gets a new helper.
        if (db == null || db.context != context) {
            db = new DbManagerImpl(context, config);
            INSTANCES.put(config.getDbName(), db);
        }
        return db;
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<T>(this, entityType);
    }

    @Override
    public void save(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        SQLiteDatabase db = open(type);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(type)) {
                Column column = field.getAnnotation(Column.class);
                if (column.isId() && column.autoGen()) {
                    continue;
                }
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(column.name());
                } else if (value instanceof Integer) {
                    values.put(column.name(), (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column.name(), (Long) value);
                } else {
                    values.put(column.name(), value.toString());
                }
            }
            db.insertOrThrow(tableName(type), null, values);
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        SQLiteDatabase db = open(entityType);
        try {
            return db.delete(tableName(entityType), whereBuilder.getSql(), whereBuilder.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    <T> List<T> query(Class<T> entityType, String where, String[] whereArgs, String orderBy,
                      int limit, int offset) throws DbException {
        SQLiteDatabase db = open(entityType);
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName(entityType)).append('"');
        List<String> args = new ArrayList<String>();
        if (where != null) {
            sql.append(" WHERE ").append(where);
            for (String arg : whereArgs) {
                args.add(arg);
            }
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit > 0 || offset > 0) {
            sql.append(" LIMIT ? OFFSET ?");
            args.add(String.valueOf(limit > 0 ? limit : -1));
            args.add(String.valueOf(offset));
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
            List<Field> fields = columns(entityType);
            while (cursor.moveToNext()) {
                T entity = entityType.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> fieldType = field.getType();
                    if (fieldType == int.class || fieldType == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (fieldType == long.class || fieldType == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (fieldType == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else {
                        throw new DbException("unsupported column type: " + fieldType);
                    }
                }
                result.add(entity);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Opens the database and creates the entity's table the first time it is used. */
    private synchronized SQLiteDatabase open(Class<?> entityType) throws DbException {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String table = tableName(entityType);
            if (!createdTables.contains(table)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
                List<Field> fields = columns(entityType);
                for (int i = 0; i < fields.size(); i++) {
                    Field field = fields.get(i);
                    Column column = field.getAnnotation(Column.class);
                    if (i > 0) {
                        sql.append(", ");
                    }
                    sql.append('"').append(column.name()).append("\" ").append(sqlType(field.getType()));
                    if (column.isId()) {
                        sql.append(" PRIMARY KEY");
                        if (column.autoGen()) {
                            sql.append(" AUTOINCREMENT");
                        }
                    }
                }
                sql.append(')');
                db.execSQL(sql.toString());
                createdTables.add(table);
            }
            return db;
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Only int, long and String fields map to columns, and any other type throws DbException;
     * xUtils 3 converts many more, such as boolean, double, Date and byte[].
     */
    private static String sqlType(Class<?> fieldType) throws DbException {
        if (fieldType == int.class || fieldType == Integer.class
                || fieldType == long.class || fieldType == Long.class) {
            return "INTEGER";
        }
        if (fieldType == String.class) {
            return "TEXT";
        }
        throw new DbException("unsupported column type: " + fieldType);
    }

    private static String tableName(Class<?> entityType) throws DbException {
        Table table = entityType.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException("no @Table on " + entityType.getName());
        }
        return table.name();
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : entityType.getDeclaredFields()) {
            if (field.getAnnotation(Column.class) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
