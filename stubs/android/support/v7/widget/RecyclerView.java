/*
 * Stand-in for the support library's RecyclerView (recyclerview-v7, not served): only the part that the
 * served FloatingActionButton links against, so that it loads. The app itself shows no RecyclerView.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    /**
     * Ignored here. RecyclerView notifies this listener on scroll.
     */
    public void setOnScrollListener(OnScrollListener listener) {
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
