/*
 * Hosts two child fragments, followed channels and all channels, and switches between them with
 * two buttons. setTab hides whichever children exist, then in one transaction either adds the
 * chosen one on first use under the tag "my" or "all" or shows it. initViews looks those tags up,
 * so children restored after recreation are reused rather than duplicated. The chosen index is
 * kept in mCurrentIndex and applied again on every resume, and a CHANGE_FEED result refreshes the
 * followed list.
 */
package me.zalvanix.sj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talvitra.klob.sdk.util.L;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.UserDetailActivity_;
import me.zalvanix.sj.activity.user.CompleInfoActivity;
import me.zalvanix.sj.business.UserHelper;

/**
 * 电台主页，之中有两个逻辑片段，我的关注和所有电台
 */
public class ChannelHomeFragment extends BaseFragment {

    /**
     * Request code with which OnClickChannel opens a channel's feed.
     */
    public static final int GO_FEED = 10000;
    /**
     * Result code that ChannelAllFragment sets after a follow or unfollow succeeds;
     * onActivityResult below reacts to it.
     */
    public static final int CHANGE_FEED = 145;
    // 我的关注索引
    static int MY_FRAGMENT = 1;
    // 所有电台索引
    static int ALL_FRAGMENT = 2;

    /**
     * Starting at MY_FRAGMENT makes the first onResume show the followed tab.
     */
    private int mCurrentIndex = MY_FRAGMENT;
    private FragmentManager mFragmentManager;
    // 两个Tab切换按钮
    private Button mAllBtn;
    private Button mMyBtn;
    private ChannelMyFragment mMyFragment;
    private ChannelAllFragment mAllFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_father, container, false);
    }

    @Override
    public void init() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews and setTab use mFragmentManager without checking it, so it is assigned as soon
        // as the fragment is created.
        mFragmentManager = getChildFragmentManager();
    }

    @Override
    public void bindEvent() {
        mMyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(MY_FRAGMENT);
            }
        });

        mAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(ALL_FRAGMENT);
            }
        });

    }

    @Override
    public void initViews() {
        super.initViews();
        mMyBtn = (Button) findViewById(R.id.fragment_my_btn);
        mAllBtn = (Button) findViewById(R.id.fragment_all_btn);
        // 重建时子fragment已由mFragmentManager恢复，沿用它们
        mMyFragment = (ChannelMyFragment) mFragmentManager.findFragmentByTag("my");
        mAllFragment = (ChannelAllFragment) mFragmentManager.findFragmentByTag("all");
        // The two test buttons get click listeners only when L.isLoggable() is true, but the lines
        // after the branch make both invisible in either case.
        if (L.isLoggable()) {
            findViewById(R.id.test1).setVisibility(View.VISIBLE);
            findViewById(R.id.test2).setVisibility(View.VISIBLE);
            findViewById(R.id.test1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    test1();
                }
            });
            findViewById(R.id.test2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    test2();
                }
            });
        } else {
            findViewById(R.id.test1).setVisibility(View.INVISIBLE);
            findViewById(R.id.test2).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.test1).setVisibility(View.INVISIBLE);
        findViewById(R.id.test2).setVisibility(View.INVISIBLE);
    }

    public void test1() {
        startAnimActivity(CompleInfoActivity.class);
    }

    public void test2() {
        UserDetailActivity_.intent(mContext).mUser(UserHelper.getCurrentUser()).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling setTab at every resume also sends onShown to the visible child again and
        // rebuilds both button states.
        setTab(mCurrentIndex);// 维护一下当前的选择
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A followed tab not yet created (setTab runs in onResume, after this) loads fresh when it is
        // first shown, so there is nothing to refresh.
        if (resultCode == CHANGE_FEED && mMyFragment != null) {
            mMyFragment.onRefresh();
        }

    }

    void setTab(int tab) {
        mCurrentIndex = tab;
        // Both buttons are cleared and both existing children hidden before the chosen one is
        // shown, so only that child stays visible after the commit.
        clearSelected();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragment(transaction);

        if (tab == MY_FRAGMENT) {
            mMyBtn.setSelected(true);
            mAllBtn.setSelected(false);
            if (mMyFragment == null) {
                mMyFragment = new ChannelMyFragment();
                // A child is added with its tag only once; later calls just show the existing
                // instance, and the tag lets initViews find it after recreation.
                transaction.add(R.id.fragmet_talvitra_container, mMyFragment, "my");
            } else {
                transaction.show(mMyFragment);
            }
            // This onShown(true) comes after hideFragment's onShown(false) for the same child, so
            // the child ends in the shown state.
            mMyFragment.onShown(true);
            transaction.commit();
        }
        // 所有电台
        else if (tab == ALL_FRAGMENT) {
            mAllBtn.setSelected(true);
            mMyBtn.setSelected(false);
            if (mAllFragment == null) {
                mAllFragment = new ChannelAllFragment();
                transaction.add(R.id.fragmet_talvitra_container, mAllFragment, "all");
            } else {
                transaction.show(mAllFragment);
            }
            mAllFragment.onShown(true);
            transaction.commit();
        }

    }

    /*
     * 清除掉所有的选中状态。
     */
    public void clearSelected() {
        mMyBtn.setSelected(false);
        mAllBtn.setSelected(false);

    }

    /*
     * 隐藏所有的fragment
     * 
     * @param fragmentTransaction
     */
    public void hideFragment(FragmentTransaction fragmentTransaction) {

        if (mMyFragment != null) {
            fragmentTransaction.hide(mMyFragment);
            // The hides are only queued on the transaction, and setTab commits them together with
            // the show.
            mMyFragment.onShown(false);
        }
        if (mAllFragment != null) {
            mAllFragment.onShown(false);
            fragmentTransaction.hide(mAllFragment);
        }

    }

}
