// Stand-in for the klob SDK's Weibo sign-in (WbLogin): Weibo is not available here, so no authorization
// is started and results handed back are ignored.
package com.talvitra.klob.thirdapi.wbapi;

import android.app.Activity;
import android.content.Intent;

public class WbLogin {

    protected Activity mActivity;

    public WbLogin(Activity activity) {
        mActivity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
