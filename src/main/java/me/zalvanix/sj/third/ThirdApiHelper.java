/*
 * Gives a login screen entry points for three third-party logins, each tied to the activity passed
 * in. Weibo returns a WbLogin object that the caller keeps. QQ creates a Tencent instance on each
 * call, requests the user profile with its token, and shows a toast on error or cancel. WeChat
 * only registers with the WeChat client and checks that it is installed.
 */
package me.zalvanix.sj.third;

import android.app.Activity;
import android.widget.Toast;

import com.talvitra.klob.thirdapi.wbapi.WbLogin;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import me.zalvanix.sj.build.Config;
import me.zalvanix.sj.third.wxapi.WXApi;

/**
 * 登录页的第三方登录（微博、QQ、微信），各自经过对应的 SDK，失败时提示
 */
public class ThirdApiHelper {
    private Activity mActivity;

    public ThirdApiHelper(Activity activity) {
        mActivity = activity;
    }

    /** 微博登录由 WbLogin 进行，授权结果经 onActivityResult 交给返回的 WbLogin */
    public WbLogin weiboLogin() {
        return new WbLogin(mActivity);
    }

    /** QQ 登录：向 QQ 取授权用户的信息 */
    public void qqLogin() {
        Tencent tencent = Tencent.createInstance(Config.QQ_APP_ID, mActivity.getApplicationContext());
        new UserInfo(mActivity, tencent.getQQToken()).getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // 用 QQ 授权登录 Bmob 账号需要数据 SDK 的授权登录，这里的 SDK 没有
            }

            @Override
            public void onError(UiError e) {
                // The SDK's error message is appended to the toast text.
                Toast.makeText(mActivity, "QQ登录失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(mActivity, "取消登录", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 微信登录需要微信客户端 */
    public void weixinLogin() {
        WXApi.createApi(mActivity);
    }
}
