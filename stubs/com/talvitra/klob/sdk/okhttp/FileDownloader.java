// Stand-in for the klob SDK's FileDownloader: downloads with okhttp 2.7.5 into the public Downloads folder
// (FileUtils.getFileDownloadPath()), named after the url's last segment; answers on the main thread. A file:// url
// (the server stand-in's stored files) is copied.
package com.talvitra.klob.sdk.okhttp;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.talvitra.klob.sdk.common.Global;
import com.talvitra.klob.sdk.concurrent.SimpleTask;
import com.talvitra.klob.sdk.okhttp.callback.ResultCallback;
import com.talvitra.klob.sdk.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

public class FileDownloader {

    private static final OkHttpClient sClient = new OkHttpClient();

    /** Answers onResponse with the saved file's path. */
    public static void download(String url, ResultCallback<String> callback) {
        download(url, FileUtils.getFileDownloadPath(), callback);
    }

    /** Saves each picture into dirName under the download folder, telling the user with a message. */
    public static void saveImgs(String dirName, final List<String> urls) {
        for (final String url : urls) {
            download(url, FileUtils.getFileDownloadPath() + File.separator + dirName, new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    Global.showMsg("保存失败");
                }

                @Override
                public void onResponse(String path) {
                    Global.showMsg((urls.indexOf(url) + 1) + "/" + urls.size() + "图片已保存到:" + path);
                }
            });
        }
    }

    private static void download(String url, String dir, final ResultCallback<String> callback) {
        if (url.startsWith("file:")) {
            // the server stand-in's files are file:// URLs in its local store: copied, not fetched
            File file = FileUtils.getDestinationInExternalPublicDir(dir, url.substring(url.lastIndexOf('/') + 1));
            try {
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                sink.writeAll(Okio.source(new File(java.net.URI.create(url))));
                sink.close();
                answer(callback, null, null, file.getPath());
            } catch (IOException | RuntimeException e) {
                answer(callback, null, e, null);
            }
            return;
        }
        final Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            answer(callback, null, e, null);
            return;
        }
        final File file = FileUtils.getDestinationInExternalPublicDir(dir, url.substring(url.lastIndexOf('/') + 1));
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                answer(callback, req, e, null);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    BufferedSink sink = Okio.buffer(Okio.sink(file));
                    sink.writeAll(response.body().source());
                    sink.close();
                    answer(callback, request, null, file.getPath());
                } catch (IOException e) {
                    file.delete();
                    answer(callback, request, e, null);
                } finally {
                    try {
                        response.body().close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    private static void answer(final ResultCallback<String> callback, final Request request, final Exception e,
            final String path) {
        SimpleTask.post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    callback.onError(request, e);
                } else {
                    callback.onResponse(path);
                }
            }
        });
    }
}
