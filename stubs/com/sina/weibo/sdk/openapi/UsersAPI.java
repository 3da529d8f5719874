/*
 * Stand-in for the Weibo SDK's UsersAPI. Weibo is not reachable here: show answers onWeiboException on the main
 * thread.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

    /**
     * Ignores its arguments, unlike the Weibo SDK's UsersAPI, which keeps them for its requests.
     */
    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void show(long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("微博服务不可用"));
            }
        });
    }
}
