// Stand-in for the maker's cn.bmob.listener.SimpleGetListener: a GetListener whose callbacks may be left out
// or reached through super (failures are logged). Serializable, as User.RealTimeHandler holds one.
package cn.bmob.listener;

import android.util.Log;

import java.io.Serializable;

import cn.bmob.v3.listener.GetListener;

public class SimpleGetListener<T> extends GetListener<T> implements Serializable {

    @Override
    public void onSuccess(T object) {
    }

    @Override
    public void onFailure(int code, String msg) {
        Log.i("SimpleGetListener", code + " " + msg);
    }
}
