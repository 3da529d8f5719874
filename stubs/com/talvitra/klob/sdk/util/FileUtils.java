// Stand-in for the klob SDK's FileUtils: files under the public external storage, as DownloadManager's
// setDestinationInExternalPublicDir lays them out (dir relative to the storage root, e.g. "Download/klob").
package com.talvitra.klob.sdk.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static final String DOWNLOAD_FOLDER = "klob";

    public static File getDestinationInExternalPublicDir(String dir, String fileName) {
        File parent = Environment.getExternalStoragePublicDirectory(dir);
        parent.mkdirs();
        return new File(parent, fileName);
    }

    public static String getFileDownloadPath() {
        return Environment.DIRECTORY_DOWNLOADS + File.separator + DOWNLOAD_FOLDER;
    }
}
