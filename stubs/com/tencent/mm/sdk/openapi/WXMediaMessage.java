/*
 * Stand-in for the WeChat SDK's WXMediaMessage: a shared message with title, description and a media object.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject object) {
        mediaObject = object;
    }

    public interface IMediaObject {
    }
}
