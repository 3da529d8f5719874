// Stand-in for the Bmob data SDK's UploadFileListener: answers BmobFile.upload, with progress in percent.
package cn.bmob.v3.listener;

public abstract class UploadFileListener {
    public abstract void onSuccess();

    public void onProgress(Integer percent) {
    }

    public abstract void onFailure(int code, String msg);
}
