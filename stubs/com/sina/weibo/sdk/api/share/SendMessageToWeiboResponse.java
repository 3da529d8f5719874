/*
 * Stand-in for the Weibo SDK's SendMessageToWeiboResponse: a share result read from the extras Weibo returns.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public class SendMessageToWeiboResponse extends BaseResponse {

    public SendMessageToWeiboResponse(Bundle bundle) {
        errCode = bundle.getInt("_weibo_resp_errcode");
    }
}
