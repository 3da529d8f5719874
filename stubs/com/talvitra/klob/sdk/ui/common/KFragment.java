// Stand-in for the klob SDK's KFragment, the base of every fragment. Order: onAttach sets mContext/mInflater;
// onCreate calls onEnter(arguments, an empty Bundle when there are none); the view returned by onCreateView is
// put under the fragment's own TopBar (hidden until an initTopBarFor* call); onActivityCreated then calls
// initViews(), init() and bindEvent() on every view creation. An AndroidAnnotations fragment (HasViews) gets init()
// from its @AfterViews instead. onShown(boolean) is called by the hosts that show and hide the fragment.
package com.talvitra.klob.sdk.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvitra.klob.sdk.widget.TopBar;

import org.androidannotations.api.view.HasViews;

public class KFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected Bundle data;
    private TopBar mTopBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        if (mTopBar == null) {
            mTopBar = new TopBar(context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onEnter(getArguments() == null ? new Bundle() : getArguments());
    }

    public void onEnter(Bundle data) {
        this.data = data;
    }

    /** The first layout inflated through this inflater (the root in onCreateView) is put under the top bar. */
    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        final LayoutInflater base = super.getLayoutInflater(savedInstanceState);
        return new LayoutInflater(base, base.getContext()) {
            boolean wrapped;

            @Override
            public LayoutInflater cloneInContext(Context newContext) {
                return base.cloneInContext(newContext);
            }

            @Override
            public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
                if (wrapped || attachToRoot) {
                    return base.inflate(resource, root, attachToRoot);
                }
                wrapped = true;
                View view = base.inflate(resource, root, false);
                LinearLayout wrapper = new LinearLayout(base.getContext());
                wrapper.setOrientation(LinearLayout.VERTICAL);
                wrapper.setLayoutParams(view.getLayoutParams());
                if (mTopBar.getParent() != null) {
                    ((ViewGroup) mTopBar.getParent()).removeView(mTopBar);
                }
                wrapper.addView(mTopBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                wrapper.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                return wrapper;
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        if (!(this instanceof HasViews)) {
            init();
        }
        bindEvent();
    }

    public void initViews() {
    }

    public void init() {
    }

    public void bindEvent() {
    }

    public void onShown(boolean isShown) {
    }

    /** The hosting activity. */
    @Override
    public KActivity getContext() {
        return (KActivity) getActivity();
    }

    public View findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    public TopBar getTopBar() {
        return mTopBar;
    }

    public void showBar() {
        mTopBar.setVisibility(View.VISIBLE);
    }

    public void hideBar() {
        mTopBar.setVisibility(View.GONE);
    }

    private final View.OnClickListener mBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getContext().onBackPressed();
        }
    };

    public void initTopBarForBoth(String title, int rightIcon, TopBar.onRightImageButtonClickListener listener) {
        mTopBar.init(title, mBack, rightIcon, listener);
    }

    public void initTopBarForRight(String title, int rightIcon, TopBar.onRightImageButtonClickListener listener) {
        mTopBar.init(title, null, rightIcon, listener);
    }

    public void initTopBarForOnlyTitle(String title) {
        mTopBar.init(title, null, 0, null);
    }

    public void ShowToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void ShowToast(int resId) {
        if (getActivity() != null) {
            ShowToast(getString(resId));
        }
    }

    public void in() {
        getContext().in();
    }

    public void startAnimActivity(Class<?> cls) {
        getContext().startAnimActivity(cls);
    }

    public void startAnimActivity(Class<?> cls, Bundle bundle) {
        getContext().startAnimActivity(cls, bundle);
    }

    public void startAnimActivity(Class<?> cls, String key, String value) {
        getContext().startAnimActivity(cls, key, value);
    }
}
