// Stand-in for the klob SDK's Global: toasts without a Context argument (the application context comes from
// KCrashHandler.init) and copying text to the clipboard.
package com.talvitra.klob.sdk.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talvitra.klob.sdk.concurrent.SimpleTask;

public class Global {

    static Context sContext;

    public static void showMsg(final String msg) {
        if (sContext == null) {
            Log.w("Global", "no context for: " + msg);
            return;
        }
        SimpleTask.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
