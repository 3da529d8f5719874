// Stand-in for the klob SDK's GifMarkImageView: an ImageView that draws a "GIF" mark in its lower right corner when
// the image url it is given ends in .gif.
package com.talvitra.klob.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifMarkImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mGif;

    public GifMarkImageView(Context context) {
        this(context, null);
    }

    public GifMarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void showGifFlag(String url) {
        mGif = url != null && url.toLowerCase().endsWith(".gif");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mGif) {
            float w = mPaint.measureText("GIF") + 8, h = mPaint.getTextSize() + 6;
            mPaint.setColor(0x99000000);
            canvas.drawRect(getWidth() - w, getHeight() - h, getWidth(), getHeight(), mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawText("GIF", getWidth() - w + 4, getHeight() - 6, mPaint);
        }
    }
}
