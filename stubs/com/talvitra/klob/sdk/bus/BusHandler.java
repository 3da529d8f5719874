// Stand-in for the klob SDK's BusHandler: a main-thread Handler whose messages (what, obj) reach onReceive.
package com.talvitra.klob.sdk.bus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BusHandler extends Handler {

    public BusHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        onReceive(msg.what, msg.obj);
    }

    public abstract void onReceive(int what, Object obj);
}
