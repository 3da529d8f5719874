/*
 * Stand-in for the Weibo SDK's BaseResponse: the result code of a share (0 ok, 1 cancel, 2 fail).
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
}
