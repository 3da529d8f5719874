/*
 * Logging helper gated by the isDebug flag: every method returns without doing anything when the
 * flag is false. The level methods join their arguments with single spaces, and b formats a Bmob
 * error as its code and message. errorLog writes a stack trace under the fixed sj tag, and
 * errorToast posts a toast to the main thread, so it can be called from any thread.
 */
package me.zalvanix.sj.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;

import me.zalvanix.sj.MyApp;

/**
 * 日志工具，isDebug 为 false 时不输出
 */
public class L {
    private static final String TAG = "sj";
    private static boolean isDebug = true;

    public static boolean isLoggable() {
        return isDebug;
    }

    public static void v(String tag, Object... msgs) {
        if (isDebug) Log.v(tag, join(msgs));
    }

    public static void d(String tag, Object... msgs) {
        if (isDebug) Log.d(tag, join(msgs));
    }

    public static void i(String tag, Object... msgs) {
        if (isDebug) Log.i(tag, join(msgs));
    }

    public static void e(String tag, Object... msgs) {
        if (isDebug) Log.e(tag, join(msgs));
    }

    public static void b(String tag, BmobException e) {
        if (isDebug) Log.e(tag, e == null ? "null" : e.getErrorCode() + " " + e.getLocalizedMessage());
    }

    public static void errorLog(Exception e) {
        if (isDebug) Log.e(TAG, Log.getStackTraceString(e));
    }

    /**
     * 调试时把信息提示给用户，可在任意线程调用
     */
    public static void errorToast(final String msg) {
        if (!isDebug) return;
        // A Toast needs a thread with a looper, so the toast is posted to the main looper. The
        // application context is used, so no activity is needed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static String join(Object[] msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            // A space goes before every item but the first, so ("a", 1, null) gives "a 1 null".
            if (sb.length() > 0) sb.append(' ');
            sb.append(msg);
        }
        return sb.toString();
    }
}
