// Stand-in for the klob SDK's ImageLoadTool: shows images through Universal Image Loader (configured by the
// app), with memory and disk caching; avatars reset the view first and show a plain grey square for an empty
// or failed picture, and one variant fades the image in.
package com.talvitra.klob.sdk.photo;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageLoadTool {

    private static ImageLoadTool sInstance;
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    private static final DisplayImageOptions AVATAR = new DisplayImageOptions.Builder()
            .cloneFrom(OPTIONS).resetViewBeforeLoading(true)
            .showImageForEmptyUri(android.R.color.darker_gray).showImageOnFail(android.R.color.darker_gray).build();
    private static final DisplayImageOptions ANIMATE = new DisplayImageOptions.Builder()
            .cloneFrom(OPTIONS).displayer(new FadeInBitmapDisplayer(300)).build();

    public static ImageLoadTool getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoadTool();
        }
        return sInstance;
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public void loadImage(ImageView imageView, String uri) {
        getImageLoader().displayImage(uri, imageView, OPTIONS);
    }

    public void loadAvatar(ImageView imageView, String uri) {
        getImageLoader().displayImage(uri, imageView, AVATAR);
    }

    public void loadImageWithAnimate(ImageView imageView, String uri) {
        getImageLoader().displayImage(uri, imageView, ANIMATE);
    }
}
