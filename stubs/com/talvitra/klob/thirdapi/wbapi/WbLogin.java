// Stand-in for the klob SDK's Weibo sign-in (WbLogin): Weibo is not available here, so no authorization
// is started, the user is told that Weibo sign-in failed, and results handed back are ignored.
package com.talvitra.klob.thirdapi.wbapi;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class WbLogin {

    protected Activity mActivity;

    public WbLogin(Activity activity) {
        mActivity = activity;
        Toast.makeText(activity, "微博登录失败：微博服务不可用", Toast.LENGTH_SHORT).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
