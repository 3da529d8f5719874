// Stand-in for the klob SDK's SimpleTask: runs a Runnable on the main thread.
package com.talvitra.klob.sdk.concurrent;

import android.os.Handler;
import android.os.Looper;

public class SimpleTask {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        sHandler.post(runnable);
    }
}
