/*
 * Keeps a posting directory under public external storage and turns its entries into PhotoSource
 * items. Its relative path is cached in ACache under TAG and falls back to FEED_DIRECTORY. The
 * constructor creates the directory and writes the resolved path back to the cache, and
 * setFeedDirectory lets the user replace it through a dialog. scan must run before start,
 * setIsOver or getManager: it lists the directory and builds a FeedManager from the sources and
 * the channel given to setChannel. clear deletes the contents of the cached directory.
 */
package me.zalvanix.sj.business.batch;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.talvitra.klob.sdk.cache.ACache;
import com.talvitra.klob.sdk.util.FileUtils;
import com.talvitra.klob.sdk.util.filesort.FileComparator;
import com.talvitra.klob.sdk.utils.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.third.CommonListener;
import me.zalvanix.sj.utils.L;

public class BatchManager {
  FeedManager manager;

  public static String TAG = "FeedManager";
  public static String FEED_DIRECTORY =
      Environment.DIRECTORY_DOWNLOADS + File.separator + FileUtils.DOWNLOAD_FOLDER + File.separator
          + TAG;

  boolean isOver = false;
  Context mContext;
  List<PhotoSource> mSources;
  Channel mChannel;

  /**
   * A plain file sitting at the directory's path is deleted first so that mkdir can create the
   * directory there. The resolved path, either the cached value or the FEED_DIRECTORY default, is
   * then stored, so that getFile always finds a value in the cache.
   */
  public BatchManager(Context context) {
    mContext = context;
    File dir = new File(getPath());

    if (dir.exists() && dir.isFile()) {
      dir.delete();
    }
    dir.mkdir();
    setPath(getPurePath());
  }

  public static void clear() {
    String path = ACache.get(MyApp.getInstance()).getAsString(TAG);
    File dir = Environment.getExternalStoragePublicDirectory(path);
    deleteDirectory(dir);
  }

  /**
   * Works depth first: files are deleted and subdirectories recursed into. Each directory is
   * removed once its contents are gone, except the one whose path equals getPath(), so clear
   * leaves the posting directory in place but empty.
   */
  public static void deleteDirectory(File dir) {
    if (dir == null || !dir.exists() || !dir.isDirectory()) return;
    for (File file : dir.listFiles()) {
      L.e(TAG, file);
      if (file.isFile()) {
        file.delete();
      } else if (file.isDirectory()) {
        deleteDirectory(file);
      }
    }
    String path = getPath();
    if (!dir.getPath().equals(path)) {
      dir.delete();
    }
  }

  /**
   * Resolves the relative path from getPurePath against public external storage; for example, a
   * cached "Pics" becomes the "Pics" folder under the external storage root.
   */
  public static String getPath() {
    String tmp = getPurePath();
    File dir = null;
    if (!TextUtils.isEmpty(tmp)) {
      dir = Environment.getExternalStoragePublicDirectory(tmp);
    }
    return dir != null ? dir.getPath() : "";
  }

  /**
   * Stores the relative path before calling getFile, because getFile reads the path back from the
   * cache to create the directory.
   */
  public void setPath(String path) {
    ACache.get(mContext).put(TAG, path);
    try {
      getFile().mkdir();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String getPurePath() {
    String tmp = ACache.get(MyApp.getInstance()).getAsString(TAG);
    if (TextUtils.isEmpty(tmp)) tmp = FEED_DIRECTORY;
    return tmp;
  }

  public void setIsOver(boolean isOver) {
    manager.setIsOver(isOver);
  }

  public FeedManager getManager() {
    return manager;
  }

  public void setManager(FeedManager manager) {
    this.manager = manager;
  }

  public void setChannel(Channel channel) {
    mChannel = channel;
  }

  /**
   * Each call rescans the directory and replaces the manager, so a run always starts from the
   * current contents.
   */
  public void scan() {
    mSources = getPhotoSourceFile(getFile());
    manager = new FeedManager(mContext, mSources, mChannel);
  }

  public void start() {
    manager.start();
  }

  public List<PhotoSource> getSources() {
    return mSources;
  }

  /**
   * A non-empty subdirectory becomes a type 0 source, with its children sorted by FileComparator;
   * a plain file becomes type 1; an empty subdirectory is skipped. For example, a.jpg plus an
   * album folder holding two images gives two sources. If listFiles returns null, the result is an
   * empty list.
   */
  public List<PhotoSource> getPhotoSourceFile(File dir) {
    L.d(TAG, "IS A directory " + dir.isDirectory());
    L.d(TAG, dir.getPath());

    List<PhotoSource> list = new ArrayList<>();
    File[] files = dir.listFiles();
    if (files != null) {
      for (File file : files) {
        PhotoSource source = new PhotoSource();

        if (file.isDirectory()) {
          File[] listFiles = file.listFiles();

          if (listFiles == null || listFiles.length == 0) continue;

          source.file = file;
          source.files = file.listFiles();
          Arrays.sort(source.files, new FileComparator());
          source.type = 0;
        } else {
          source.file = file;
          source.type = 1;
        }
        list.add(source);
      }
    } else {
      L.e(TAG, "list file is null");
    }
    return list;
  }

  public void setFeedDirectory(final CommonListener callback) {
    CustomDialog.dialogWithEditext(mContext, "设置发帖文件目录", new CustomDialog.EditListener() {
      @Override public void onShow(AlertDialog dialog) {
        dialog.setTitle(getPath());
      }

      // An empty name, or one holding any of the listed characters (for example "a.b", because of
      // the dot), only shows a toast and keeps the old path. The callback fires for accepted and
      // rejected input alike.
      @Override public void onText(String name) {
        // 路径中不允许出现的特殊字符
        Pattern p = Pattern.compile("[,`~!@#$%^&*:;()''\"\"><|.\\ =]");
        if (name.equals("")) {
          Toast.makeText(mContext, "路径不能为空", Toast.LENGTH_SHORT).show();
        } else if (p.matcher(name).find()) {
          Toast.makeText(mContext, "路径：" + name + " 不能采用", Toast.LENGTH_SHORT).show();
        } else {
          setPath(name);
        }

        if (callback != null) {
          callback.onSuccess("123");
        }
      }
    });
  }

  /**
   * Reads the cached path directly rather than through getPurePath, so it relies on the
   * constructor or setPath having stored a value.
   */
  public File getFile() {
    String tmp = ACache.get(mContext).getAsString(TAG);
    File dir = Environment.getExternalStoragePublicDirectory(tmp);
    if (!dir.exists()) {
      dir.mkdir();
    }
    return dir;
  }

  /**
   * An inner class, so each instance belongs to a BatchManager. Type 0 items carry their images in
   * files; type 1 items use only file.
   */
  public class PhotoSource {
    // 0：图片目录，1：单张图片
    public int type;
    public File file;
    public File[] files;

    @Override public String toString() {
      if (files != null) {
        return "PhotoSource{" + "type=" + type + ", files=" + Arrays.toString(files) + '}';
      } else {
        return "PhotoSource{" + "type=" + type + ", file=" + file + '}';
      }
    }
  }
}
