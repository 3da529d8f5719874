/*
 * Stand-in for the Weibo SDK's WeiboShareSDK. The Weibo client is not available here: registerApp and sendRequest
 * return false, and a sending Activity that is an IWeiboHandler.Response gets, on the main thread, a response with
 * errCode 2 (fail).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (activity instanceof IWeiboHandler.Response) {
                    final IWeiboHandler.Response response = (IWeiboHandler.Response) activity;
                    final Bundle bundle = new Bundle();
                    bundle.putInt("_weibo_resp_errcode", 2);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            response.onResponse(new SendMessageToWeiboResponse(bundle));
                        }
                    });
                }
                return false;
            }
        };
    }
}
