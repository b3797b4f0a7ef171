/*
 * Saves the application context statically for callers lacking one and starts xUtils;
 * getAppContext returns null until onCreate runs.
 */
package com.ixriro.qianming;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
    }

    public static Context getAppContext() {
        return context;
    }
}
