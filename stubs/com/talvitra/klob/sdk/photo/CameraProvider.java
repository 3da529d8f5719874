// Stand-in for the klob SDK's CameraProvider: starts the camera and the crop screen for an Activity and hands
// their results (fed through onActivityResult) to a CameraCallBack: the photo's path, then the square crop as a
// Bitmap and the path of its saved JPEG.
package com.talvitra.klob.sdk.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class CameraProvider {

    private static final int REQUEST_CAMERA = 3021, REQUEST_CROP = 3022;
    private Activity mActivity;
    private CameraCallBack mCallBack;
    private File mCameraFile, mCropFile;

    public CameraProvider(Activity activity, CameraCallBack callBack) {
        mActivity = activity;
        mCallBack = callBack;
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        dir = new File(dir, "photo");
        dir.mkdirs();
        mCameraFile = new File(dir, "camera.jpg");
        mCropFile = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
    }

    /** The camera hands back its picture in the "data" extra (no file:// EXTRA_OUTPUT, which newer systems convert). */
    public void startCamera() {
        mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    /** Crops the last camera photo. */
    public void startZoom() {
        startZoom(Uri.fromFile(mCameraFile));
    }

    public void startZoom(Uri uri) {
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(uri.getPath()));
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropFile));
        mActivity.startActivityForResult(intent, REQUEST_CROP);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (requestCode == REQUEST_CAMERA) {
            if (bitmap != null && save(bitmap, mCameraFile)) {
                mCallBack.cameraFinish(mCameraFile.getPath());
            }
        } else if (requestCode == REQUEST_CROP) {
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(mCropFile.getPath());
            } else {
                save(bitmap, mCropFile);
            }
            if (bitmap != null) {
                mCallBack.cropFinish(bitmap, mCropFile.getPath());
            }
        }
    }

    private boolean save(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (Exception e) {
            Log.e("CameraProvider", "save " + file, e);
            return false;
        }
    }

    public interface CameraCallBack {

        void cameraFinish(String path);

        void cropFinish(Bitmap bitmap, String iconPath);
    }
}
