/*
 * Uploads local files as BmobFile and deletes files by name. A single upload passes the SDK
 * listener's callbacks on to DUploadListener. A batch upload chains the files one after another:
 * each success callback recurses to the next index, and all steps share one BmobFile array. When
 * every file is done, the batch listener gets all the URLs in one call; the first failure stops
 * the chain. One shared instance holds the application context.
 */
package me.zalvanix.sj.business;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UploadFileListener;

/**
 * 文件上传与删除。回调都在主线程。
 * 上传后文件的名字是它在文件存储里的地址（file:// URL，存储在本机），delete 按这个名字删除。
 */
public class FileManager {
    private static FileManager mInstance;
    private Context mContext;

    private FileManager(Context context) {
        // The application context is kept instead of the passed one, so the singleton does not
        // hold an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized FileManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FileManager(context);
        }
        return mInstance;
    }

    public interface DUploadListener {
        void onSuccess(String title, String url, BmobFile file);

        void onProgress(int percent);

        void onError(int statusCode, String errorMsg);
    }

    public interface DUploadBatchListener {
        /** 全部传完时调用一次，isFinish 为 true */
        void onSuccess(boolean isFinish, String[] fileNames, String[] urls, BmobFile[] files);

        /** curIndex 从 1 起；最后一个文件传完时 curIndex==total 且 curPercent==totalPercent==100 */
        void onProgress(int curIndex, int curPercent, int total, int totalPercent);

        void onError(int statusCode, String errorMsg);
    }

    public void upload(String path, final DUploadListener listener) {
        final BmobFile file = new BmobFile(new File(path));
        file.upload(mContext, new UploadFileListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(file.getFilename(), file.getFileUrl(mContext), file);
            }

            @Override
            public void onProgress(Integer percent) {
                listener.onProgress(percent);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    /** 依次上传，出错即停止 */
    public void upload(String[] paths, DUploadBatchListener listener) {
        // The array has one slot per path. An empty paths array reaches onSuccess at once with
        // empty arrays and no upload.
        uploadFrom(0, paths, new BmobFile[paths.length], listener);
    }

    private void uploadFrom(final int index, final String[] paths, final BmobFile[] files,
                            final DUploadBatchListener listener) {
        final int total = paths.length;
        // index reaches total only after every earlier file has reported success, so every slot of
        // files is filled here.
        if (index == total) {
            String[] urls = new String[total];
            for (int i = 0; i < total; i++) {
                urls[i] = files[i].getFileUrl(mContext);
            }
            // The URLs also serve as the file names, as the class comment describes, so this array
            // can be passed to delete.
            listener.onSuccess(true, urls, urls, files);
            return;
        }
        files[index] = new BmobFile(new File(paths[index]));
        files[index].upload(mContext, new UploadFileListener() {
            @Override
            public void onSuccess() {
                uploadFrom(index + 1, paths, files, listener);
            }

            @Override
            public void onProgress(Integer percent) {
                // totalPercent counts each finished file as 100. With 4 files, the file at index 2
                // at 50% gives curIndex 3 and (200 + 50) / 4 = 62 after integer division.
                listener.onProgress(index + 1, percent, total, (index * 100 + percent) / total);
            }

            @Override
            public void onFailure(int code, String msg) {
                // No further uploadFrom call is made after a failure, so later files are not
                // uploaded and onSuccess is not called.
                listener.onError(code, msg);
            }
        });
    }

    /** 删除上传得到的文件（名字见类说明） */
    public void delete(String[] fileNames) {
        for (String name : fileNames) {
            // Names without the file scheme are skipped. Only local paths are removed, and the
            // result of delete() is ignored.
            Uri uri = Uri.parse(name);
            if ("file".equals(uri.getScheme())) {
                new File(uri.getPath()).delete();
            }
        }
    }
}
