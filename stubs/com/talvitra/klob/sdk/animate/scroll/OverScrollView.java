// Stand-in for the klob SDK's OverScrollView: a ScrollView whose content can be pulled past its top or bottom
// (by half the finger's travel); it reports each step through scrollDistance, and scrollLoosen when the finger lets
// go, as the content springs back.
package com.talvitra.klob.sdk.animate.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class OverScrollView extends ScrollView {
    private OverScrollTinyListener mListener;
    private float mLastY = -1;
    private int mOver;

    public interface OverScrollTinyListener {
        void scrollDistance(int tinyDistance, int totalDistance);

        void scrollLoosen();
    }

    public OverScrollView(Context context) {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverScrollTinyListener(OverScrollTinyListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - (mLastY == -1 ? ev.getRawY() : mLastY);
                mLastY = ev.getRawY();
                if (child != null && (mOver != 0 || (dy > 0 && !canScrollVertically(-1))
                        || (dy < 0 && !canScrollVertically(1)))) {
                    int tiny = (int) (dy / 2);
                    // Pulling back past the resting place ends the over-scroll.
                    tiny = mOver > 0 ? Math.max(tiny, -mOver) : mOver < 0 ? Math.min(tiny, -mOver) : tiny;
                    mOver += tiny;
                    child.setTranslationY(mOver);
                    if (mListener != null) {
                        mListener.scrollDistance(tiny, mOver);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (child != null && child.getTranslationY() != 0) {
                    child.animate().translationY(0);
                    mOver = 0;
                    if (mListener != null) {
                        mListener.scrollLoosen();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
