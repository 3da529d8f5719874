/*
 * Stand-in for the QQ SDK's UserInfo. QQ is not reachable here: getUserInfo answers onError on the main thread.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-6, "QQ服务不可用", null));
            }
        });
    }
}
