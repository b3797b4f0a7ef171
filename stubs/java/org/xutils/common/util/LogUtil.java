// Stand-in for the xUtils 3 library: LogUtil.d writes to android.util.Log, written for this project.
package org.xutils.common.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "xUtils";

    public static void d(String content) {
        Log.d(TAG, content);
    }
}
