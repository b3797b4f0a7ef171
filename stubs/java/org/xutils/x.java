// Stand-in for the xUtils 3 library: the entry point x.http(), x.getDb(), x.Ext.init(),
// written for this project.
package org.xutils;

import android.app.Application;

import org.xutils.db.DbManagerImpl;

public final class x {

    private static Application app;
    private static HttpManager httpManager;

    private x() {
    }

    public static Application app() {
        if (app == null) {
            throw new IllegalStateException("call x.Ext.init(app) in Application#onCreate()");
        }
        return app;
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        return httpManager;
    }

    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return DbManagerImpl.getInstance(app(), daoConfig);
    }

    public static class Ext {
        private Ext() {
        }

        public static void init(Application application) {
            // Each call overwrites the stored application here, whereas xUtils keeps the first
            // application it is given.
            app = application;
        }
    }
}
