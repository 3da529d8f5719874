// Stand-in for the klob SDK's PhotoOperate: new JPEG files made from a picture's Uri (content://, file:// or a
// plain path) with BitmapFactory: scaled down to fit MAX_SIZE, or with the app's name as a watermark.
package com.talvitra.klob.sdk.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoOperate {

    private static final int MAX_SIZE = 1280;
    private Context mContext;

    public PhotoOperate(Context context) {
        mContext = context;
    }

    public File scale(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(uri, options);
        float ratio = (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (ratio < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio),
                    (int) (bitmap.getHeight() * ratio), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        return save(bitmap);
    }

    public File waterMark(Uri uri) throws IOException {
        Bitmap bitmap = decode(uri, null).copy(Bitmap.Config.ARGB_8888, true);
        String mark = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(12, bitmap.getWidth() / 24f));
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        float margin = paint.getTextSize() / 2;
        new Canvas(bitmap).drawText(mark, bitmap.getWidth() - paint.measureText(mark) - margin,
                bitmap.getHeight() - margin, paint);
        return save(bitmap);
    }

    /** scale, then the watermark when WaterMarkUtil.isWaterMark is on. */
    public File operate(Uri uri) throws IOException {
        File file = scale(uri);
        if (WaterMarkUtil.isWaterMark) {
            File marked = waterMark(Uri.fromFile(file));
            file.delete();
            return marked;
        }
        return file;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : mContext.getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null && (options == null || !options.inJustDecodeBounds)) {
                throw new IOException("not a picture: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    private File save(Bitmap bitmap) throws IOException {
        File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
        dir = new File(dir, "photo");
        dir.mkdirs();
        File file = File.createTempFile("img", ".jpg", dir);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file;
    }
}
