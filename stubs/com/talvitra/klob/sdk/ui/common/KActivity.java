// Stand-in for the klob SDK's KActivity, the base of every screen: mContext/TAG, toasts, startAnimActivity with the
// in/out transitions, a TopBar above the layout given to setContentView (hidden until an initTopBarFor* call;
// setClearContentView sets a layout without it), and pushFragmentToStack into a fragment container of its own.
// No hook (init/initViews/bindEvent) is called from here: each subclass calls them after setting its layout.
package com.talvitra.klob.sdk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvitra.klob.sdk.widget.OverridePendingUtil;
import com.talvitra.klob.sdk.widget.TopBar;

import java.io.Serializable;

public class KActivity extends FragmentActivity {
    /** Id of the container that pushFragmentToStack creates. */
    private static final int CONTAINER_ID = 0x00ff0c01;
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected TopBar mTopBar;
    private FrameLayout mBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mTopBar = new TopBar(this);
    }

    public void initViews() {
    }

    public void init() {
    }

    public void bindEvent() {
    }

    /** Sets the layout under the (hidden) top bar. */
    @Override
    public void setContentView(int layoutResID) {
        wrap(layoutResID);
    }

    private void wrap(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (mTopBar.getParent() != null) {
            ((ViewGroup) mTopBar.getParent()).removeView(mTopBar);
        }
        root.addView(mTopBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBody = new FrameLayout(this);
        root.addView(mBody, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (layoutResID != 0) {
            getLayoutInflater().inflate(layoutResID, mBody, true);
        }
        super.setContentView(root);
    }

    /** Sets the layout without a top bar. */
    public void setClearContentView(int layoutResID) {
        mBody = null;
        super.setContentView(layoutResID);
    }

    public void initWindow(int layoutResID) {
        setClearContentView(layoutResID);
    }

    public TopBar getBar() {
        return mTopBar;
    }

    private final View.OnClickListener mBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    public void initTopBarForLeft(String title) {
        mTopBar.init(title, mBack, 0, null);
    }

    public void initTopBarForBoth(String title, int rightIcon, TopBar.onRightImageButtonClickListener listener) {
        mTopBar.init(title, mBack, rightIcon, listener);
    }

    public void initTopBarForOnlyTitle(String title) {
        mTopBar.init(title, null, 0, null);
    }

    public void ShowToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void ShowToast(int resId) {
        ShowToast(getString(resId));
    }

    public void in() {
        OverridePendingUtil.in(this);
    }

    public void out() {
        OverridePendingUtil.out(this);
    }

    public void startAnimActivity(Intent intent) {
        startActivity(intent);
        in();
    }

    public void startAnimActivity(Class<?> cls) {
        startAnimActivity(cls, (Bundle) null);
    }

    public void startAnimActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startAnimActivity(intent);
    }

    public void startAnimActivity(Class<?> cls, String key, String value) {
        startAnimActivity(new Intent(this, cls).putExtra(key, value));
    }

    public void startAnimActivity(Class<?> cls, String key, Serializable value) {
        startAnimActivity(new Intent(this, cls).putExtra(key, value));
    }

    /** The bundle becomes (or is added to) the fragment's arguments and reaches its onEnter(Bundle). */
    public void pushFragmentToStack(Class<? extends Fragment> cls, Bundle bundle) {
        pushFragmentToStack(Fragment.instantiate(this, cls.getName()), bundle);
    }

    /** As above; the title is shown in this activity's top bar with a back button. */
    public void pushFragmentToStack(Class<? extends Fragment> cls, Bundle bundle, String title) {
        pushFragmentToStack(cls, bundle);
        initTopBarForLeft(title);
    }

    /**
     * Shows the fragment in the container, which is made (with a content view when there is none) on first use.
     * A fragment pushed over another goes on the back stack, so back returns to the one before.
     */
    public void pushFragmentToStack(Fragment fragment, Bundle bundle) {
        if (fragment.getArguments() == null) {
            fragment.setArguments(bundle == null ? new Bundle() : bundle);
        } else if (bundle != null) {
            fragment.getArguments().putAll(bundle);
        }
        if (findViewById(CONTAINER_ID) == null) {
            if (mBody == null) {
                wrap(0);
            }
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER_ID);
            mBody.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        if (fm.findFragmentById(CONTAINER_ID) != null) {
            ft.addToBackStack(null);
        }
        ft.replace(CONTAINER_ID, fragment).commit();
    }

    /**
     * Back pops the fragment stack, else finishes. The pop is not immediate, so a fragment may go back from its own
     * lifecycle calls (onEnter, initViews) while its transaction runs.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /** There is no swipe-back gesture here, so there is nothing to turn on or off. */
    public void setSwipeBackEnable(boolean enable) {
    }

    public void hideSoftInputView() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
