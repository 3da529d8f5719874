/*
 * Abstract base for third-party API clients. Subclasses receive a Context and must implement
 * getInfo, which reports its result through a CommonListener.
 */
package me.zalvanix.sj.third;

import android.content.Context;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;

public abstract class BaseApi {
    /**
     * Built when the class loads, so MyApp's instance must already exist before BaseApi is first
     * touched.
     */
    public static String mShareFrom = "来自" + MyApp.getInstance().getResources().getString(R.string.app_name) + "的分享";
    protected static String mAccessToken;
    public static String ACCESS_TOKEN = "access_token";
    public static String EXPIRES_IN = "expires_in";
    protected Context mContext;
    protected String TAG = getClass().getSimpleName();
    protected long uid;
    protected String mUid, mExpires;

    public BaseApi(Context context) {
        this.mContext = context;
    }

    public abstract void getInfo(CommonListener listener);
}
