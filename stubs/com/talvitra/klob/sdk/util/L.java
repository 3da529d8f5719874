// Stand-in for the klob SDK's log helper L: android.util.Log calls; isLoggable() is on when the "klob" tag is
// set to DEBUG (adb shell setprop log.tag.klob DEBUG).
package com.talvitra.klob.sdk.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class L {

    private static final String TAG = "klob";

    public static boolean isLoggable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, str(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, str(msg));
    }

    public static void e(String tag, int code, String msg) {
        Log.e(tag, code + " " + msg);
    }

    /** Logs the name of the calling method. */
    public static void m(String tag) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (int i = 0; i < trace.length - 1; i++) {
            if (L.class.getName().equals(trace[i].getClassName())) {
                Log.d(tag, trace[i + 1].getMethodName());
                return;
            }
        }
    }

    public static void json(String tag, JSONObject json) {
        try {
            Log.d(tag, json.toString(2));
        } catch (JSONException e) {
            Log.d(tag, String.valueOf(json));
        }
    }

    public static void errorLog(Exception e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    private static String str(Object msg) {
        return msg instanceof Object[] ? Arrays.toString((Object[]) msg) : String.valueOf(msg);
    }
}
