/*
 * Stand-in for the WeChat SDK's IWXAPI: registration and sending a share request (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
