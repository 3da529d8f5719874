// Stand-in for the maker's cn.bmob.listener.SimpleSaveListener: a SaveListener whose onFailure only logs.
package cn.bmob.listener;

import android.util.Log;

import cn.bmob.v3.listener.SaveListener;

public abstract class SimpleSaveListener extends SaveListener {

    @Override
    public void onFailure(int code, String msg) {
        Log.i("SimpleSaveListener", code + " " + msg);
    }
}
