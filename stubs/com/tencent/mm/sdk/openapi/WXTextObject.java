/*
 * Stand-in for the WeChat SDK's WXTextObject: plain text as a message's media object.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
