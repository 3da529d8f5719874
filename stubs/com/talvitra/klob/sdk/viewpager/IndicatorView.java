// Stand-in for the klob SDK's IndicatorView: a row of dots, one per page, the selected one drawn solid.
package com.talvitra.klob.sdk.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mCount, mSelect;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setCount(int count, int selected) {
        mCount = count;
        mSelect = selected;
        requestLayout();
        invalidate();
    }

    public void setSelect(int selected) {
        mSelect = selected;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (mCount * mRadius * 4), widthMeasureSpec),
                resolveSize((int) (mRadius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = (getWidth() - mCount * mRadius * 4) / 2 + mRadius * 2;
        for (int i = 0; i < mCount; i++, x += mRadius * 4) {
            mPaint.setColor(i == mSelect ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(x, getHeight() / 2f, mRadius, mPaint);
        }
    }
}
