/*
 * Log wrapper with a fixed tag that drops messages while debug is off; debug starts true, and a
 * null message logs as "null".
 */
package com.sy277.sdk.utils;

import android.util.Log;

public class L {
    private static final String TAG = "SY277SDK";
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        if (debug) Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (debug) Log.e(TAG, String.valueOf(msg));
    }
}
