// Stand-in for Bmob IM's BmobChat: init opens the data store the IM works over. Pushes are delivered on this
// device as broadcasts the moment they are sent, so there is no poll service to run or stop.
package cn.bmob.im;

import android.content.Context;

import cn.bmob.v3.Bmob;

public class BmobChat {
    private static BmobChat sInstance;
    private final Context mContext;

    private BmobChat(Context context) {
        mContext = context;
    }

    public static synchronized BmobChat getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new BmobChat(context.getApplicationContext());
        }
        return sInstance;
    }

    public void init(String appId) {
        Bmob.initialize(mContext, appId);
    }

    public void stopPollService() {
    }
}
