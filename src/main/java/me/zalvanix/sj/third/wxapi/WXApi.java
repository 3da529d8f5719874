/*
 * Shares text or a link to WeChat through the WeChat SDK. createApi registers the app id and
 * returns the API, or shows a toast and returns null when the client is missing. share builds
 * either a text message or a web page message from its arguments, picks the chat scene or the
 * timeline scene, and sends the request, showing a toast if the SDK refuses it.
 */
package me.zalvanix.sj.third.wxapi;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import me.zalvanix.sj.build.Config;
import me.zalvanix.sj.third.BaseApi;

/**
 * 微信分享：有链接时分享网页，否则分享文字；timeline 为 true 分享到朋友圈，否则发给好友
 */
public class WXApi {

    /** 注册到微信；没有微信客户端时提示并返回 null */
    public static IWXAPI createApi(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Config.WEIXIN_APP_ID);
        api.registerApp(Config.WEIXIN_APP_ID);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            return null;
        }
        return api;
    }

    public static void share(Activity activity, String text, String imgUrl, String url, boolean timeline) {
        IWXAPI api = createApi(activity);
        if (api == null) {
            return;
        }
        WXMediaMessage message;
        // A null or empty url sends plain text; otherwise a link is sent, titled with
        // BaseApi.mShareFrom.
        if (TextUtils.isEmpty(url)) {
            WXTextObject textObject = new WXTextObject();
            textObject.text = text;
            message = new WXMediaMessage(textObject);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            message = new WXMediaMessage(webpage);
            message.title = BaseApi.mShareFrom;
        }
        // The text also serves as the description for both kinds of message.
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as this request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Only a refused send is reported here; no callback for the share's outcome is handled.
        if (!api.sendReq(req)) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }
}
