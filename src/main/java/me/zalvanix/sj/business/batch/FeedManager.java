/*
 * Turns scanned PhotoSources into feeds and publishes them one at a time behind a progress dialog.
 * start runs compressImg through SimpleDataProcessor; that method optionally scales and watermarks
 * each image into mData. over() then resets progress and index and calls goNext. goNext picks the
 * next PhotoData and passes its paths to publish. publish uploads the files through FileManager
 * and, once the upload reports completion, saves a Feed and links it to the channel. A successful
 * save (unless progress has reached zero), a failed save and an upload error each call goNext
 * again, so the items form a chain driven by callbacks, which setIsOver can stop at its next step.
 */
package me.zalvanix.sj.business.batch;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.listener.SimpleSaveListener;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobRelation;
import cn.pedant.SweetAlert.ProgressHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talvitra.klob.sdk.common.Global;
import com.talvitra.klob.sdk.concurrent.SimpleTask;
import com.talvitra.klob.sdk.photo.PhotoOperate;
import com.talvitra.klob.sdk.photo.WaterMarkUtil;
import com.talvitra.klob.sdk.processor.SimpleDataHandler;
import com.talvitra.klob.sdk.processor.SimpleDataProcessor;
import com.talvitra.klob.sdk.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.business.FileManager;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.utils.L;

public class FeedManager {
  private static final String TAG = "FeedMananger";

  Context mContext;
  List<Feed> mFeeds = new ArrayList<>();
  /**
   * Filled by compressImg, then read in order by goNext through index.
   */
  ArrayList<PhotoData> mData = new ArrayList<>();
  List<BatchManager.PhotoSource> mSourceList;
  ProgressHelper mHelper;
  SweetAlertDialog mDialog;
  PhotoOperate mPhotoOperate;
  /**
   * When false, the source files are uploaded at their original size.
   */
  public boolean needCompress = false;
  Channel mChannel;
  boolean isOver = false;

  public boolean isNeedCompress() {
    return needCompress;
  }

  public void setNeedCompress(boolean needCompress) {
    this.needCompress = needCompress;
  }

  /**
   * Starts a publish for each item in turn without waiting for the previous upload, and sets
   * progress to the item count so the save callbacks can tell when every item is done.
   */
  public void uploadImgs() {

    mDialog.setContentText("上传图片中");
    progress = mData.size();
    L.e(TAG, mData);
    for (PhotoData data : mData) {
      mDialog.setTitleText(data.feedContent);
      mDialog.show();
      mHelper = mDialog.getProgressHelper();
      if (data.type == 1) {
        mImgPaths = new String[1];
        mImgPaths[0] = data.serviceUri;
        publish(data, mImgPaths);
      } else if (data.type == 0) {
        mDialog.show();
        mImgPaths = new String[data.serviceUris.size()];
        for (int i = 0; i < data.serviceUris.size(); i++) {
          mImgPaths[i] = data.serviceUris.get(i);
        }
        publish(data, mImgPaths);
      }
    }
  }

  public boolean isOver() {
    return isOver;
  }

  public void setIsOver(boolean isOver) {
    this.isOver = isOver;
  }

  /**
   * Static, so every FeedManager shares it. It starts at -1 so that the first goNext moves it to
   * item 0.
   */
  static int index = -1;

  /**
   * With three items, calls one to three publish items 0 to 2, and the fourth call finds index
   * equal to the size and closes the dialog. Once isOver is set, the next call shows a toast and
   * closes the dialog instead.
   */
  public void goNext() {
    if (!isOver) {
      index++;
      if (index < mData.size()) {
        PhotoData data = mData.get(index);
        mDialog.setTitleText(data.feedContent);
        mDialog.show();
        if (data.type == 1) {
          mImgPaths = new String[1];
          mImgPaths[0] = data.serviceUri;
          publish(data, mImgPaths);
        } else if (data.type == 0) {
          mDialog.show();
          mImgPaths = new String[data.serviceUris.size()];
          for (int i = 0; i < data.serviceUris.size(); i++) {
            mImgPaths[i] = data.serviceUris.get(i);
          }
          publish(data, mImgPaths);
        }
      } else {
        mDialog.cancel();
      }
    } else {
      ShowToast("任务终止");
      mDialog.cancel();
    }
  }
  /**
   * Rebuilt for every item before publish is called.
   */
  private String[] mImgPaths;

  /**
   * Only the dialog is created here; mHelper is fetched from it later, in over() or uploadImgs,
   * before onProgress needs it.
   */
  public FeedManager(Context context, List<BatchManager.PhotoSource> list, Channel channel) {
    mChannel = channel;
    mContext = context;
    mSourceList = list;
    mPhotoOperate = new PhotoOperate(mContext);
    mDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
    mDialog.setTitleText("压缩图片中");
  }

  /**
   * The number of items not yet posted. It drops when an upload completes and rises again when a
   * save fails; a successful save that finds it at zero ends the run.
   */
  int progress;

  public void publish(final PhotoData data, final String[] imgs) {
    L.e(TAG, data);
    FileManager.getInstance(mContext).upload(imgs, new FileManager.DUploadBatchListener() {
      // Set only by onProgress; calls to onSuccess that arrive before it is set do nothing.
      boolean isComplete = false;

      @Override public void onSuccess(boolean isFinish, String[] fileNames, String[] urls,
          BmobFile[] files) {
        // For example, with three items progress starts at 3. The first completed upload brings it
        // to 2, and that save's success calls goNext. The third brings it to 0, so its success
        // finishes the run.
        if (isComplete) {
          progress--;
          final Feed feed = FeedFactory.createFeed();
          feed.setChannel(mChannel.getTitle());
          feed.setContent(data.feedContent);

          ArrayList<String> imgUrls = new ArrayList<String>();

          for (BmobFile file : files) {
            Log.e(TAG, file.getFilename());
            imgUrls.add(file.getFileUrl(mContext));
          }
          feed.setImgUrls(imgUrls);
          feed.setImgNames(fileNames);

          feed.save(mContext, new SimpleSaveListener() {
            @Override public void onSuccess() {
              L.errorToast(feed.getContent() + "    发表成功");
              // At the end of the run the directory is cleared, unless logging is enabled. It is
              // then recreated through a new BatchManager. The channel relation below is added in
              // both branches.
              if (progress == 0) {
                if (!L.isLoggable()) {
                  BatchManager.clear();
                }
                new BatchManager(mContext);
                mDialog.cancel();
                Global.showMsg("任务完成");
              } else {
                goNext();
              }
              mChannel.setFeeds(new BmobRelation(feed));
              mChannel.update(mContext);
            }

            @Override public void onFailure(int code, String msg) {
              // Not posted: it is counted again, so the run does not finish as complete, and the
              // run goes on with the next item.
              progress++;
              ShowToast(feed.getContent() + "    发表失败");
              goNext();
            }
          });
        }
      }

      @Override public void onProgress(int curIndex, int curPercent, int total, int totalPercent) {
        mDialog.setContentText("上传" + curIndex + "/" + total);
        mHelper.setProgress(totalPercent);
        // The upload counts as finished when the current file is the last one and its percent
        // equals the overall percent, for example file 3 of 3 at 100 and 100.
        if (curIndex == total && curPercent == totalPercent) isComplete = true;
      }

      @Override public void onError(int statusCode, String errorMsg) {
        // A failed upload is skipped and the run goes on with the next item.
        ShowToast(data.feedContent + "    上传失败");
        goNext();
      }
    });
  }

  /**
   * Builds one PhotoData for each source, in list order. A failed scale or watermark leaves file
   * as null or unchanged; a single image left null is skipped.
   */
  public void compressImg() {
    L.e(TAG, mSourceList);
    for (int j = 0; j < mSourceList.size(); j++) {
      BatchManager.PhotoSource item = mSourceList.get(j);
      L.e(TAG, mSourceList.indexOf(item));
      if (item.type == 1) {
        File file = null;
        if (needCompress) {
          try {
            file = mPhotoOperate.scale(Uri.fromFile(item.file));
          } catch (Exception e) {
            L.errorToast("文件名格式错误" + item.file.getPath());
            L.errorLog(e);
            e.printStackTrace();
          }
        } else {
          file = item.file;
        }

        if (WaterMarkUtil.isWaterMark) {
          try {
            file = mPhotoOperate.waterMark(Uri.fromFile(file));
          } catch (Exception e) {
            L.errorToast("添加水印失败" + item.file.getPath());
            L.errorLog(e);
            e.printStackTrace();
          }
        }
        // A single image whose scale failed is skipped.
        if (file == null) continue;
        PhotoData photoData = new PhotoData(file);
        photoData.type = 1;
        photoData.feedContent = FormatUtil.getFileName(item.file.getName());
        mData.add(photoData);
      } else if (item.type == 0) {
        // Each directory becomes one PhotoData covering all its images. An image left null after
        // processing is omitted, but the item itself is still added, even when no paths remain.
        PhotoData photoData = new PhotoData();
        photoData.type = 0;
        for (int i = 0; i < item.files.length; i++) {
          File sourceFile = item.files[i];
          File file = null;
          if (needCompress) {
            try {
              file = mPhotoOperate.scale(Uri.fromFile(sourceFile));
            } catch (Exception e) {
              L.errorLog(e);
              e.printStackTrace();
            }
          } else {
            file = sourceFile;
          }
          if (WaterMarkUtil.isWaterMark) {
            try {
              file = mPhotoOperate.waterMark(Uri.fromFile(file));
            } catch (Exception e) {
              L.errorToast("添加水印失败" + item.file.getPath());
              L.errorLog(e);
              e.printStackTrace();
            }
          }
          if (file != null) {
            photoData.serviceUris.add(file.getAbsolutePath());
          }
        }
        // The title is the directory name as it stands, while a single image's title goes through
        // FormatUtil.getFileName.
        photoData.feedContent = item.file.getName();
        mData.add(photoData);
      }
    }
  }

  /**
   * Type 1 items read serviceUri and type 0 items read serviceUris; the two empty defaults avoid
   * null fields in whichever one goes unused.
   */
  public static class PhotoData {
    Uri uri = Uri.parse("");
    String serviceUri = "";
    List<String> serviceUris = new ArrayList<>();
    String feedContent;
    int type;

    public PhotoData() {
    }

    public PhotoData(File file) {
      uri = Uri.fromFile(file);
      serviceUri = file.getAbsolutePath();
    }

    @Override public String toString() {
      if (type == 0)
        return "PhotoData TYPE 0{" +
            "feedContent = " + feedContent + "size " + serviceUris.size() + ", serviceUris='"
            + serviceUris + '\'' + '\n' + '}';
      else
        return "PhotoData TYPE 1{" +
            "feedContent = " + feedContent + ", serviceUri='" + serviceUri + '\'' + '\n' + '}';
    }

    public String getLocalUri() {
      return "file:///" + serviceUri;
    }
  }

  /**
   * Every new feed gets the current user as author, the user's public location for both location
   * fields, the pass flag set, and zero shares, comments and type.
   */
  public static class FeedFactory {
    public static Feed createFeed() {
      Feed feed = new Feed();
      feed.setAuthor(UserHelper.getCurrentUser());
      feed.setIsPass(true);
      feed.setLocation(UserHelper.getCurrentUser().getPublicLocation());
      feed.setPrivateLocation(UserHelper.getCurrentUser().getPublicLocation());
      feed.setShare(0);
      feed.setComment(0);
      feed.setType(0);
      return feed;
    }
  }

  public void ShowToast(final String msg) {
    SimpleTask.post(new Runnable() {
      @Override public void run() {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * compressImg runs in the handler's start() and the chain begins in over(). index is reset there
   * because it is static and may still hold the end position of an earlier run.
   */
  public void start() {
    new SimpleDataProcessor(new SimpleDataHandler() {
      @Override public void start() {
        compressImg();
      }

      @Override public void over() {
        progress = mData.size();
        mHelper = mDialog.getProgressHelper();
        index = -1;
        goNext();
      }
    });
  }
}
