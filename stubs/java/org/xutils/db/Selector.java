// Stand-in for the xUtils 3 library: a query on one entity table, written for this project.
package org.xutils.db;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.List;

public class Selector<T> {

    private final DbManagerImpl db;
    private final Class<T> entityType;
    private WhereBuilder whereBuilder;
    private String orderBy;
    private int limit;
    private int offset;

    Selector(DbManagerImpl db, Class<T> entityType) {
        this.db = db;
        this.entityType = entityType;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        // Each call replaces the previous order in this stub, while xUtils adds every orderBy call
        // as a further sort key.
        orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    public T findFirst() throws DbException {
        List<T> rows = db.query(entityType, whereSql(), whereArgs(), orderBy, 1, offset);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** All matching rows; an empty list when there are none. */
    public List<T> findAll() throws DbException {
        return db.query(entityType, whereSql(), whereArgs(), orderBy, limit, offset);
    }

    private String whereSql() {
        return whereBuilder == null ? null : whereBuilder.getSql();
    }

    private String[] whereArgs() {
        return whereBuilder == null ? null : whereBuilder.getArgs();
    }
}
