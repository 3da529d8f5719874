// Stand-in for the klob SDK's ACacheTask: one read (answered to a GetCacheListener on the main thread) or one
// write of a Serializable value under a key, run by a CacheDispatcher.
package com.talvitra.klob.sdk.cache;

import android.util.Log;

import com.talvitra.klob.sdk.concurrent.SimpleTask;

import java.io.Serializable;

public class ACacheTask {

    private final String mKey;
    private GetCacheListener mListener;
    private Object mValue;

    public ACacheTask(GetCacheListener listener, String key) {
        mListener = listener;
        mKey = key;
    }

    public ACacheTask(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    void get(ACache cache) {
        final boolean isEmpty = !cache.file(mKey).exists();
        final Object value = isEmpty ? null : cache.getAsObject(mKey);
        SimpleTask.post(new Runnable() {
            @Override
            public void run() {
                if (value != null) {
                    mListener.onSuccess(value);
                } else {
                    mListener.onFailure(isEmpty);
                }
            }
        });
    }

    void put(ACache cache) {
        if (mValue instanceof Serializable) {
            cache.put(mKey, (Serializable) mValue);
        } else {
            Log.e("ACacheTask", "not Serializable: " + mKey);
        }
    }

    public interface GetCacheListener {

        void onSuccess(Object object);

        /** isEmpty: nothing is stored under the key (false: a stored value could not be read). */
        void onFailure(boolean isEmpty);
    }
}
