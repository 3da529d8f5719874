/*
 * Wraps the Tencent QQ SDK to read the signed-in user's profile and to share links to QQ chats or
 * Qzone. The static setAuthData stores auth JSON that each constructor parses into the inherited
 * token, expiry and openid fields, so setAuthData must run before any instance is built. One
 * static Tencent client is created by whichever of getInfo or the share methods runs first, and
 * all of them share it after that. Each share method fills a Bundle on the calling thread and
 * posts the SDK call to the main handler, which reports the result with a toast.
 */
package me.zalvanix.sj.third.qqapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.UserInfo;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.build.Config;
import me.zalvanix.sj.third.BaseApi;
import me.zalvanix.sj.third.CommonListener;
import me.zalvanix.sj.utils.CollectionUtils;

public class QQApi extends BaseApi {
    /**
     * Shared by instances and static methods; it stays null until the first getInfo or share call
     * creates it from Config.QQ_APP_ID and the application context.
     */
    static Tencent mTencent;
    /**
     * Kept static so the constructor can read auth data stored by setAuthData before the instance
     * existed.
     */
    private static String sAuthData;

    public QQApi(Context context) {
        super(context);
        parseAccessToken(sAuthData);
    }

    public static void setAuthData(String authData) {
        sAuthData = authData;
    }

    /**
     * Reads three keys from one JSON object: the values of ACCESS_TOKEN and EXPIRES_IN, plus
     * "openid", which becomes the user id.
     */
    public void parseAccessToken(String auth) {
        JSONObject object=JSON.parseObject(auth);
        mAccessToken = object.getString(ACCESS_TOKEN);
        mExpires = object.getString(EXPIRES_IN);
        mUid = object.getString("openid");
    }

    @Override
    public void getInfo(final CommonListener listener) {
        if (mTencent==null){
            mTencent=Tencent.createInstance(Config.QQ_APP_ID, mContext.getApplicationContext());
        }
        // The profile request uses the token held by the shared Tencent client, not the
        // mAccessToken filled by parseAccessToken.
        UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The listener gets the response's string form; onError and onCancel below make no
                // listener call.
                listener.onSuccess(response.toString());
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Builds a QQ share with req_type 1; the title is always the inherited mShareFrom, while the
     * image and summary are added only when non-empty.
     */
    public static void shareToQQ(final Activity ac, String text, String img, String url) {
        if (mTencent==null){
            mTencent=Tencent.createInstance(Config.QQ_APP_ID, ac.getApplicationContext());
        }
        final Bundle params = new Bundle();
        params.putString("appName", ac.getResources().getString(R.string.app_name));
        // Leaves the key out for a null or empty image instead of storing an empty value.
        if (!TextUtils.isEmpty(img)) {
            params.putString("imageUrl", img);
        }
        params.putString("title", mShareFrom);
        if (!TextUtils.isEmpty(text))
            params.putString("summary", text);
        params.putString("targetUrl", url);
        params.putInt("req_type", 1);
        // The Bundle is final and built before posting, so the posted Runnable sees the same
        // parameters even though it runs later on the main handler's thread.
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Checked again inside the Runnable because the call runs later on another thread;
                // all outcomes are reported only as toasts.
                if (mTencent!=null){
                    mTencent.shareToQQ(ac, params, new IUiListener() {
                        @Override
                        public void onCancel() {
                            Toast.makeText(ac, "取消分享", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete(Object response) {
                            Toast.makeText(ac, "分享成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(UiError e) {
                            Toast.makeText(ac, "分享失败", Toast.LENGTH_SHORT).show();
                        }

                    });
                }

            }
        });
    }

    /**
     * Qzone variant of shareToQQ for a single image: it sets the same req_type, link, title and
     * summary but has no appName.
     */
    public static void shareToQzone(final Activity ac, String text, String img, String url) {
        if (mTencent==null){
            mTencent=Tencent.createInstance(Config.QQ_APP_ID, ac.getApplicationContext());
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("targetUrl", url);
        params.putString("title", mShareFrom);
        if (!TextUtils.isEmpty(text))
            params.putString("summary", text);
        if (!TextUtils.isEmpty(img)) {
            // For Qzone, imageUrl goes in as a string list, so the one image is wrapped in a
            // one-element list.
            ArrayList<String> imgs = new ArrayList<>();
            imgs.add(img);
            params.putStringArrayList("imageUrl", imgs);
        }
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (mTencent!=null){
                    mTencent.shareToQzone(ac, params, new IUiListener() {
                        @Override
                        public void onCancel() {
                            Toast.makeText(ac, "取消分享", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete(Object response) {
                            Toast.makeText(ac, "分享成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(UiError e) {
                            Toast.makeText(ac, "分享失败", Toast.LENGTH_SHORT).show();
                        }

                    });
                }

            }
        });
    }

    /**
     * Overload for several images; the list is added only when CollectionUtils.isNotNull accepts
     * it, otherwise the share has no images.
     */
    public static void shareToQzone(final Activity ac, String text, List<String> imgs, String url) {
        if (mTencent==null){
            mTencent=Tencent.createInstance(Config.QQ_APP_ID, ac.getApplicationContext());
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("targetUrl", url);
        params.putString("title", mShareFrom);
        if (!TextUtils.isEmpty(text)) {
            params.putString("summary", text);
        }
        if (CollectionUtils.isNotNull(imgs)) {
            // Bundle needs an ArrayList here, so the list is copied into one.
            params.putStringArrayList("imageUrl", new ArrayList<String>(imgs));
        }
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (mTencent!=null){
                    mTencent.shareToQzone(ac, params, new IUiListener() {
                        @Override
                        public void onCancel() {
                            Toast.makeText(ac, "取消分享", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete(Object response) {
                            Toast.makeText(ac, "分享成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(UiError e) {
                            Toast.makeText(ac, "分享失败", Toast.LENGTH_SHORT).show();
                        }

                    });
                }

            }
        });
    }

}
