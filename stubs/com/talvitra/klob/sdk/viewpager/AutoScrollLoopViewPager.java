// Stand-in for the klob SDK's AutoScrollLoopViewPager: a ViewPager that, while shown and not touched, moves to the
// next page every 4 seconds and after the last page starts again at the first.
package com.talvitra.klob.sdk.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollLoopViewPager extends ViewPager {
    private static final long INTERVAL = 4000;
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = (getCurrentItem() + 1) % adapter.getCount();
                setCurrentItem(next, next != 0);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollLoopViewPager(Context context) {
        super(context);
    }

    public AutoScrollLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(mNext);
        postDelayed(mNext, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        removeCallbacks(mNext);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            postDelayed(mNext, INTERVAL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
