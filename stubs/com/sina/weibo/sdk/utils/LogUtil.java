/*
 * Stand-in for the Weibo SDK's LogUtil: logs through android.util.Log once enableLog() has been called.
 */
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    private static boolean sEnabled;

    public static void enableLog() {
        sEnabled = true;
    }

    public static void d(String tag, String msg) {
        if (sEnabled) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sEnabled) Log.e(tag, msg);
    }
}
