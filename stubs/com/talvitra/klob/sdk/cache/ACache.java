// Stand-in for the klob SDK's ACache: a key/value store, one serialized value per file in the cache dir's
// "ACache" folder; plus the size and cleaning of the external cache dir (image cache, photos) for the settings.
package com.talvitra.klob.sdk.cache;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

public class ACache {

    private static final String TAG = "ACache";
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), TAG));
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        return value instanceof String ? (String) value : null;
    }

    public void put(String key, Serializable value) {
        synchronized (ACache.class) {
            try {
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
                out.writeObject(value);
                out.close();
            } catch (Exception e) {
                Log.e(TAG, "put " + key, e);
                file(key).delete();
            }
        }
    }

    Object getAsObject(String key) {
        synchronized (ACache.class) {
            File file = file(key);
            if (!file.exists()) {
                return null;
            }
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    return in.readObject();
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "get " + key, e);
                return null;
            }
        }
    }

    File file(String key) {
        return new File(mDir, URLEncoder.encode(key));
    }

    public static String getCacheSize(Context context) {
        return Formatter.formatFileSize(context, size(context.getExternalCacheDir()));
    }

    public static void cleanExternalCache(Context context) {
        delete(context.getExternalCacheDir());
    }

    private static long size(File file) {
        long size = 0;
        File[] files = file == null ? null : file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? size(f) : f.length();
            }
        }
        return size;
    }

    /** Deletes what is inside the folder, keeping the folder itself. */
    private static void delete(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
                f.delete();
            }
        }
    }
}
