// Stand-in for the xUtils 3 library: the SQLite object store behind x.getDb, written for this project.
package org.xutils;

import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Only three methods; the xUtils 3 DbManager also declares findAll, update, saveOrUpdate and more.
 */
public interface DbManager {

    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    void save(Object entity) throws DbException;

    int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException;

    class DaoConfig {
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }
    }
}
