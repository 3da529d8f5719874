/*
 * Downloads a file from a URL into a public external directory and reports the saved path, or a
 * failure, through a CommonListener. save gets the directory from getFileDownloadPath, which reads
 * an optional user-set path from the "download_setting" preferences. It then streams the response
 * to disk with a cookie-keeping client from MyAsyncHttpClient.
 */
package me.zalvanix.sj.third;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.talvitra.klob.sdk.util.FileUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import me.zalvanix.sj.utils.L;
import me.zalvanix.sj.utils.MyAsyncHttpClient;

import org.apache.http.Header;

public class ShareUtils {

    public static void save(final Context context, String url, final CommonListener listener) {
        // A null or empty url fails at once through the listener, without sending any request.
        if (TextUtils.isEmpty(url)) {
            listener.onFailure();
            return;
        }
        // file name is the part of the url after the last slash
        final File file = FileUtils.getDestinationInExternalPublicDir(getFileDownloadPath(context), url.replaceAll(".*/(.*?)", "$1"));
        AsyncHttpClient client = MyAsyncHttpClient.createClient(context);
        client.get(context, url, new FileAsyncHttpResponseHandler(file) {

            @Override
            public void onSuccess(int code, Header[] headers, File response) {
                listener.onSuccess(response.getPath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                listener.onFailure();
                // The log prefers the message of the underlying cause when there is one.
                L.e("share", "保存失败 code" + statusCode + " "
                        + (throwable.getCause() != null ? throwable.getCause().getMessage() : throwable.getMessage()));
            }
        });
    }

    public static String getFileDownloadPath(Context context) {
        // The default is the Downloads directory plus the SDK's download folder, relative to the
        // public external storage root.
        String defaultPath = Environment.DIRECTORY_DOWNLOADS + File.separator + FileUtils.DOWNLOAD_FOLDER;
        SharedPreferences share = context.getSharedPreferences("download_setting", Context.MODE_PRIVATE);
        String path = defaultPath;
        // The stored value overrides the default only when the key exists, so the getString
        // fallback repeats the default.
        if (share.contains("download_path")) {
            path = share.getString("download_path", Environment.DIRECTORY_DOWNLOADS + File.separator + FileUtils.DOWNLOAD_FOLDER);
        }
        return path;

    }
}
