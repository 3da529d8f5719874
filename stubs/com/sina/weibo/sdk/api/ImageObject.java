/*
 * Stand-in for the Weibo SDK's ImageObject: the image part of a share message, as a local file path.
 */
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
