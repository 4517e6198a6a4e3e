// Stand-in for the uni-app runtime's Weex engine, which no registry serves: its error log, written to
// Android's log.
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {

    private static final String TAG = "weex";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
