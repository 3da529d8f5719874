// Stand-in for the klob SDK's KListView: a ListView with a refresh header (always row 0) and a load-more footer.
// Pulling the list down at its top past the header's height and letting go refreshes (onRefresh); while pull-load
// is enabled the footer loads more (onLoadMore) when clicked or when the list is scrolled to its end. The owner ends
// each with stopRefresh() / stopLoadMore().
package com.talvitra.klob.sdk.widget.klist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class KListView extends ListView {
    private final TextView mHeader, mFooter;
    private final int mHeaderHeight;
    private boolean mEnablePullRefresh = true, mEnablePullLoad, mPullRefreshing, mPullLoading;
    private float mLastY = -1;
    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public KListView(Context context) {
        this(context, null);
    }

    public KListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mHeader = row(context);
        addHeaderView((View) mHeader.getParent(), null, false);
        setHeaderHeight(0);
        mFooter = row(context);
        mFooter.setText("点击加载更多");
        mFooter.setMinHeight(mHeaderHeight);
        mFooter.setVisibility(GONE);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView((View) mFooter.getParent(), null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    private TextView row(Context context) {
        LinearLayout box = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        box.addView(text, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return text;
    }

    private void setHeaderHeight(int height) {
        mHeader.getLayoutParams().height = Math.max(0, height);
        mHeader.setLayoutParams(mHeader.getLayoutParams());
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    public boolean getPullRefreshing() {
        return mPullRefreshing;
    }

    public boolean getPullLoading() {
        return mPullLoading;
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooter.setText("点击加载更多");
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooter.setText("正在加载...");
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int height = mHeader.getLayoutParams().height;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - (mLastY == -1 ? ev.getRawY() : mLastY);
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    setHeaderHeight((int) (height + dy / 2));
                    mHeader.setText(height + dy / 2 > mHeaderHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            default:
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && height > mHeaderHeight) {
                    mPullRefreshing = true;
                    mHeader.setText("正在刷新...");
                    setHeaderHeight(mHeaderHeight);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mPullRefreshing) {
                    setHeaderHeight(0);
                }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }
}
