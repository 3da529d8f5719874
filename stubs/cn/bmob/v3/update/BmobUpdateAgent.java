// Stand-in for the Bmob data SDK's BmobUpdateAgent: every check answers "no update" (status 1) to the listener.
package cn.bmob.v3.update;

import android.content.Context;

import cn.bmob.v3.LocalServer;
import cn.bmob.v3.listener.BmobUpdateListener;

public class BmobUpdateAgent {
    private static BmobUpdateListener sListener;

    public static void setUpdateListener(BmobUpdateListener listener) {
        sListener = listener;
    }

    public static void forceUpdate(Context context) {
        final BmobUpdateListener listener = sListener;
        if (listener == null) return;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(1, null);
            }
        });
    }
}
