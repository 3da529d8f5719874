// Stand-in for the klob SDK's KCrashHandler: the uncaught-exception handler that writes a crash report to a file
// under the app's files dir and hands it to saveToServer (overridden by the app's CrashHandler).
package com.talvitra.klob.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "KCrashHandler";
    protected Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    protected KCrashHandler() {
    }

    public void init(Context context) {
        if (mContext == null) { // a later init (a new app in the same process) keeps the first handler it chained to
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Global.sContext = mContext;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Throwable cause = ex;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            String info = "time=" + time + "\n" + getInfo();
            String all = info + "\n" + Log.getStackTraceString(ex);
            String summary = ex.toString();
            if (ex.getStackTrace().length > 0) {
                summary += " at " + ex.getStackTrace()[0];
            }
            File dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
            File file = new File(dir, "crash-" + time.replaceAll("[ :]", "-") + ".log");
            FileOutputStream out = new FileOutputStream(file);
            out.write(all.getBytes("UTF-8"));
            out.close();
            saveToServer(file.getPath(), all, info, cause.toString(), summary);
        } catch (Throwable e) {
            Log.e(TAG, "crash report failed", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private String getInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sb.append("versionName=").append(pi.versionName).append("\nversionCode=").append(pi.versionCode).append('\n');
        } catch (Exception e) {
            Log.e(TAG, "no package info", e);
        }
        sb.append("model=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append("\nrelease=").append(Build.VERSION.RELEASE).append("\nsdk=").append(Build.VERSION.SDK_INT);
        return sb.toString();
    }

    public void saveToServer(String path, String all, String info, String cause, String summary) {
    }
}
