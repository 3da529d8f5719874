// Stand-in for the klob SDK's PagerSlidingTabStrip: a row of tabs with the ViewPager's page titles; a click selects
// the page, and an indicator under the current tab follows the pager's scrolling.
package com.talvitra.klob.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout mTabs;
    private final Paint mPaint = new Paint();
    private ViewPager mPager;
    private int mCurrent;
    private float mOffset;
    private boolean mShouldExpand;
    private int mIndicatorColor = 0xff666666, mDividerColor = 0x1a000000, mUnderlineColor = 0x1a000000;
    private int mTextColor = 0xff666666, mSelectedTextColor = 0xff666666, mTabBackground;
    private int mIndicatorHeight, mUnderlineHeight, mTextSize;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float d = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * d);
        mUnderlineHeight = (int) d;
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setViewPager(final ViewPager pager) {
        mPager = pager;
        mCurrent = pager.getCurrentItem();
        mTabs.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            mTabs.addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                mCurrent = position;
                mOffset = offset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setLayoutParams(mShouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTextColor(mPager != null && i == mPager.getCurrentItem() ? mSelectedTextColor : mTextColor);
            tab.setBackgroundResource(mTabBackground);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabs.getChildCount(), h = getHeight();
        if (count == 0) {
            return;
        }
        View tab = mTabs.getChildAt(Math.min(mCurrent, count - 1));
        float left = tab.getLeft(), right = tab.getRight();
        if (mOffset > 0 && mCurrent + 1 < count) {
            View next = mTabs.getChildAt(mCurrent + 1);
            left += mOffset * (next.getLeft() - left);
            right += mOffset * (next.getRight() - right);
        }
        mPaint.setColor(mUnderlineColor);
        canvas.drawRect(0, h - mUnderlineHeight, mTabs.getWidth(), h, mPaint);
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, h - mIndicatorHeight, right, h, mPaint);
        mPaint.setColor(mDividerColor);
        for (int i = 0; i < count - 1; i++) {
            int x = mTabs.getChildAt(i).getRight();
            canvas.drawLine(x, h / 4f, x, h * 3 / 4f, mPaint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        updateTabs();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        mUnderlineHeight = height;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    public void setTextSize(int px) {
        mTextSize = px;
        updateTabs();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        updateTabs();
    }

    public void setTabBackground(int resId) {
        mTabBackground = resId;
        updateTabs();
    }
}
