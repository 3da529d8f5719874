/*
 * Builds HTTP clients that share persisted cookies, and downloads a list of images into a named
 * subfolder of the download directory. saveImgs starts one client and one request per uri without
 * waiting. Each request writes to its own file and shows a progress or failure message when it
 * finishes.
 */
package me.zalvanix.sj.utils;

import android.content.Context;

import com.talvitra.klob.sdk.common.Global;
import com.talvitra.klob.sdk.util.FileUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

public class MyAsyncHttpClient {
    public static AsyncHttpClient createClient(Context context) {
        AsyncHttpClient client = new AsyncHttpClient();
        // PersistentCookieStore keeps cookies in the app's SharedPreferences, so separately
        // created clients see the same session cookies.
        client.setCookieStore(new PersistentCookieStore(context));
        return client;
    }

    /**
     * An empty list starts nothing. Requests run concurrently, so messages appear in completion
     * order while the index shown follows list order: with three uris, the second always reports
     * "2/3" even if it finishes last.
     */
    public static void saveImgs(Context context, String dirName, final List<String> uris) {
        int count = 0;
        for (final String uri : uris) {
            // position of this uri in the list, from 1
            final int position = ++count;
            // file name is the part of the uri after the last slash
            final File destination = FileUtils.getDestinationInExternalPublicDir(FileUtils.getFileDownloadPath() + File.separator + dirName, uri.replaceAll(".*/(.*?)", "$1"));
            // A one-element array lets the anonymous handler clear this final reference once the
            // request ends.
            final AsyncHttpClient[] client = {createClient(context)};
            client[0].get(context, uri, new FileAsyncHttpResponseHandler(destination) {

                @Override
                public void onSuccess(int code, Header[] headers, File response) {
                    client[0] = null;
                    Global.showMsg(position + "/" + uris.size() + "图片已保存到:" + response.getPath());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    client[0] = null;
                    Global.showMsg("保存失败");
                }
            });
        }
    }
}
