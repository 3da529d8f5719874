// Stand-in for the maker's cn.bmob.listener.SimpleFindListener: a FindListener whose onError only logs.
package cn.bmob.listener;

import android.util.Log;

import cn.bmob.v3.listener.FindListener;

public abstract class SimpleFindListener<T> extends FindListener<T> {

    @Override
    public void onError(int code, String msg) {
        Log.i("SimpleFindListener", code + " " + msg);
    }
}
