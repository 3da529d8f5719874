// Stand-in for the Bmob data SDK's BmobFile: upload copies the file into the in-process server's store and
// gives it a file:// URL (which Universal Image Loader loads), reporting progress in percent.
package cn.bmob.v3.datatype;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.UUID;

import cn.bmob.v3.LocalServer;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile implements Serializable {
    private String filename;
    private String url;
    private transient File mFile;

    private BmobFile() {
    }

    public BmobFile(File file) {
        mFile = file;
        filename = file.getName();
    }

    public String getFilename() {
        return filename;
    }

    public String getFileUrl(Context context) {
        return url;
    }

    public void upload(Context context, final UploadFileListener listener) {
        File dest = new File(LocalServer.fileDir(context), UUID.randomUUID().toString().replace("-", "") + "_" + filename);
        long total = mFile == null ? 0 : mFile.length();
        int last = -1;
        // The copy runs on the calling thread and only the callbacks are posted to the main
        // looper, unlike the SDK's upload, which works in the background.
        try (InputStream in = new FileInputStream(mFile); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[16384];
            long done = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                final int percent = (int) (done * 100 / total);
                if (percent != last) progress(listener, last = percent);
            }
        } catch (Exception e) {
            dest.delete();
            final String msg = String.valueOf(e.getMessage());
            LocalServer.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(9015, msg);
                }
            });
            return;
        }
        if (last != 100) progress(listener, 100);
        url = Uri.fromFile(dest).toString();
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    private static void progress(final UploadFileListener listener, final int percent) {
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(percent);
            }
        });
    }
}
