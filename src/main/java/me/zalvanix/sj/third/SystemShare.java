/*
 * Opens the Android share chooser for a feed, for text with an optional image, or for an invite
 * code. Text-only shares send a text/plain intent at once. With an image URL, the image is
 * downloaded first, and the chooser opens from the download callback with the local file attached.
 * Feed and text shares start with the SHARE request code so the calling Activity can see the
 * return, while invites use plain startActivity.
 */
package me.zalvanix.sj.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talvitra.klob.sdk.common.Global;
import com.talvitra.klob.sdk.okhttp.FileDownloader;
import com.talvitra.klob.sdk.okhttp.callback.ResultCallback;
import com.squareup.okhttp.Request;

import java.io.File;

import me.zalvanix.sj.R;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.utils.CollectionUtils;

public class SystemShare {

    /**
     * Request code passed to startActivityForResult, which the calling Activity receives in
     * onActivityResult after the chooser closes.
     */
    public static final int SHARE = 160;

    public static void shareFeed(Activity context, Feed feed) {
        Global.showMsg("正在启动分享，请稍候");
        // A null feed or activity makes this do nothing beyond showing the message.
        if (feed != null && context != null) {
            // Only the first image URL is shared, and later images in the list are ignored.
            if (CollectionUtils.isNotNull(feed.getImgUrls())) {
                share(context, feed.getContent(), feed.getImgUrls().get(0));
            } else {
                share(context, feed.getContent(), null);
            }
        }
    }

    public static void share(final Activity context, final String text, String img) {
        Global.showMsg("正在启动分享，请稍候");
        // A null text (a feed with only images) is shared as empty text.
        String shareWord = text == null ? "" : text;
        // Long text is trimmed: a 150-character text keeps its first 99 characters, while one of
        // exactly 100 is left whole.
        if (shareWord.length() > 100) {
            shareWord = shareWord.substring(0, 99);
        }

        if (TextUtils.isEmpty(img)) {
            // 文本分享
            Intent localIntent = new Intent(Intent.ACTION_SEND);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setType("text/plain");
            // Subject and body get the same text with the app name appended.
            localIntent.putExtra(Intent.EXTRA_SUBJECT, shareWord + "\n来自" + context.getResources().getString(R.string.app_name));
            localIntent.putExtra(Intent.EXTRA_TEXT, shareWord + "\n来自" + context.getResources().getString(R.string.app_name));
            context.startActivityForResult(Intent.createChooser(localIntent, "分享给好友"), SHARE);
        } else {
            // Copied into a final local so the anonymous callback can capture it.
            final String finalShareWord = shareWord;
            // The chooser opens only after the download finishes; a failed download shows a message.
            FileDownloader.download(img, new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    Global.showMsg("分享失败");
                }

                @Override
                public void onResponse(String filePath) {
                    // 分享图片
                    Intent localIntent = new Intent(Intent.ACTION_SEND);
                    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    localIntent.setType("image/*");
                    // The downloaded file is attached as a file Uri built from the path the
                    // downloader returns.
                    localIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));

                    localIntent.putExtra(Intent.EXTRA_TEXT, finalShareWord + "\n来自" + context.getResources().getString(R.string.app_name));
                    localIntent.putExtra(Intent.EXTRA_SUBJECT, finalShareWord + "\n来自" + context.getResources().getString(R.string.app_name));
                    context.startActivityForResult(Intent.createChooser(localIntent, "分享给好友"), SHARE);
                }
            });
        }
    }

    /**
     * Unlike share, this takes a plain Context and uses startActivity, so no result code comes
     * back.
     */
    public static void invite(Context context, String code) {
        String shareWord = "http://app.example，我的邀请码是" + code + "，现在注册春花开，填写邀请码可以获得积分换取礼品哦。。。";
        Intent localIntent = new Intent(Intent.ACTION_SEND);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setType("text/plain");

        localIntent.putExtra(Intent.EXTRA_SUBJECT, shareWord + "\n来自" + context.getResources().getString(R.string.app_name));
        localIntent.putExtra(Intent.EXTRA_TEXT, shareWord + "\n来自" + context.getResources().getString(R.string.app_name));
        context.startActivity(Intent.createChooser(localIntent, "邀请好友"));
    }
}
