// Stand-in for the Bmob data SDK's BmobPushManager: the push service is replaced by delivery on this device,
// as a broadcast to the app's push receivers, when the query's where matches this device's installation.
package cn.bmob.v3;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import cn.bmob.v3.listener.PushListener;

public class BmobPushManager<T extends BmobInstallation> {
    private final Context mContext;
    private BmobQuery<T> mQuery;

    public BmobPushManager(Context context) {
        mContext = context;
    }

    public void setQuery(BmobQuery<T> query) {
        mQuery = query;
    }

    public BmobQuery<T> getQuery() {
        return mQuery;
    }

    /**
     * Success is always reported here, unlike the SDK's failure callback.
     */
    public void pushMessage(String message, final PushListener listener) {
        LocalServer.push(mContext, mQuery == null ? null : JSON.parseObject(mQuery.getWhere().toString()), message);
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }
}
