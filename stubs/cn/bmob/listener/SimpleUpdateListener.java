// Stand-in for the maker's cn.bmob.listener.SimpleUpdateListener: an UpdateListener whose onFailure only logs.
package cn.bmob.listener;

import android.util.Log;

import cn.bmob.v3.listener.UpdateListener;

public abstract class SimpleUpdateListener extends UpdateListener {

    @Override
    public void onFailure(int code, String msg) {
        Log.i("SimpleUpdateListener", code + " " + msg);
    }
}
