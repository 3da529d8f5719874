/*
 * Wraps the Sina Weibo SDK to share text and an image, fetch the user's profile and check share
 * responses. Auth comes either as a Bundle stored by the static setAuthData and parsed in the
 * constructor, or as JSON with a nested "weibo" object through parseBmobAuth. Both paths fill the
 * token, the string and numeric uid, and the Oauth2AccessToken that getInfo needs. The static
 * share sends its request only after any image has finished downloading. handleWeiboResponse
 * checks the returning intent and caller before handing a SendMessageToWeiboResponse to the
 * handler.
 */
package me.zalvanix.sj.third.wbapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.talvitra.klob.sdk.okhttp.FileDownloader;
import com.talvitra.klob.sdk.okhttp.callback.ResultCallback;
import com.sina.weibo.sdk.ApiUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.utils.LogUtil;
import com.squareup.okhttp.Request;

import me.zalvanix.sj.build.Config;
import me.zalvanix.sj.third.BaseApi;
import me.zalvanix.sj.third.CommonListener;
import me.zalvanix.sj.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class WBApi extends BaseApi {

    protected Oauth2AccessToken mOauth2AccessToken;
    private static Bundle sAuthInfo;
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    final public String TAG = getClass().getName();
    /**
     * Key for the user id in the auth Bundle read by parseAccessToken.
     */
    public static String UID = "uid";
    public static String REFRESH_TOKEN = "refresh_token";
    /**
     * Holds the last raw profile response received by getInfo.
     */
    private String mWBUserInfo;

    public WBApi(Context context) {
        super(context);
        parseAccessToken(sAuthInfo);
    }

    /**
     * The app is registered with the SDK before any request is sent; with both text and image
     * empty, an empty message is still sent.
     */
    public static void share(final Activity context, String text, String img) {
        final IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(context, Config.WEIBO_APP_KEY);
        weiboShareAPI.registerApp();
        LogUtil.enableLog();
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(text)) {
            TextObject textObject = new TextObject();
            // mShareFrom is appended directly with no separator, so text "Hi" becomes "Hi"
            // followed by mShareFrom.
            textObject.text = text + mShareFrom;
            weiboMessage.textObject = textObject;
        }
        if (!TextUtils.isEmpty(img)) {
            final ImageObject imageObject = new ImageObject();
            // The image is first downloaded to a local file, and the request is sent from the
            // success callback; on a download error only a toast is shown and nothing is sent.
            FileDownloader.download(img, new ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String filePath) {
                    imageObject.imagePath = filePath;
                    weiboMessage.imageObject = imageObject;
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // Uses the current time in milliseconds, as a string, as the request's
                    // transaction id.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;
                    weiboShareAPI.sendRequest(context, request);
                }
            });

        } else {
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            weiboShareAPI.sendRequest(context, request);
        }
    }

    public void parseBmobAuth(String userAuth) {
        try {
            // Expects a shape like {"weibo":{"access_token":"...","uid":"123"}}; a missing key
            // throws JSONException, which is caught and can leave the earlier fields set.
            JSONObject obj = new JSONObject(userAuth);
            if (obj == null) return;
            mAccessToken = obj.getJSONObject("weibo").getString("access_token");
            mUid = obj.getJSONObject("weibo").getString("uid");
            // Long.valueOf throws NumberFormatException for a non-numeric uid; the JSONException
            // catch does not handle it.
            uid = Long.valueOf(mUid);
            mOauth2AccessToken = new Oauth2AccessToken(mAccessToken, mUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseBmobAuth(JSONObject userAuth) {
        parseBmobAuth(userAuth.toString());
    }

    public static void setAuthData(Bundle bundle) {
        sAuthInfo = bundle;
    }

    /**
     * A missing uid makes Long.valueOf(null) throw NumberFormatException, so the constructor fails
     * if no auth Bundle holds a numeric uid.
     */
    public void parseAccessToken(Bundle values) {
        mAccessToken = values.getString(ACCESS_TOKEN);
        mUid = values.getString(UID);
        uid = Long.valueOf(mUid);
        mOauth2AccessToken = Oauth2AccessToken.parseAccessToken(values);
    }

    @Override
    public void getInfo(final CommonListener listener) {
        // Needs mOauth2AccessToken and the numeric uid from a parse method; on success the raw
        // response is stored and then passed on.
        UsersAPI usersAPI = new UsersAPI(mContext, Config.WEIBO_APP_KEY, mOauth2AccessToken);
        usersAPI.show(uid, new RequestListener() {
            @Override
            public void onComplete(String response) {

                mWBUserInfo = response;
                listener.onSuccess(response);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                listener.onFailure();
                L.e(TAG, "微博信息获取失败" + e);
            }
        });
    }

    /**
     * Returns false at the first failing check, in this order: package extra, handler is an
     * Activity, transaction extra, calling package, signature. Only when all pass is the response
     * built and delivered.
     */
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        String appPackage = intent.getStringExtra("_weibo_appPackage");

        String transaction = intent.getStringExtra("_weibo_transaction");

        if (TextUtils.isEmpty(appPackage)) {
            LogUtil.e(TAG, "handleWeiboResponse faild appPackage is null");
            return false;
        }

        if (!(response instanceof Activity)) {
            LogUtil.e(TAG, "handleWeiboResponse faild handler is not Activity");
            return false;
        }

        Activity act = (Activity) response;

        String from = act.getCallingPackage();
        LogUtil.d(TAG, "handleWeiboResponse getCallingPackage : " + from);

        if (TextUtils.isEmpty(transaction)) {
            LogUtil.e(TAG, "handleWeiboResponse faild intent _weibo_transaction is null");
            return false;
        }


        if (TextUtils.isEmpty(from)) {
            LogUtil.e(TAG, "handleWeiboResponse faild calling package is null");
            return false;
        }

        // A caller passes if its Weibo signature validates or if it is this app's own package.
        if (!ApiUtils.validateWeiboSign(mContext, from) && !from.equals(act.getPackageName())) {
            LogUtil.e(TAG, "handleWeiboResponse faild appPackage validateSign faild");
            return false;
        }

        // The response is built from all intent extras and passed to the handler synchronously.
        SendMessageToWeiboResponse dataResponse = new SendMessageToWeiboResponse(intent.getExtras());
        response.onResponse(dataResponse);

        return true;
    }

}
