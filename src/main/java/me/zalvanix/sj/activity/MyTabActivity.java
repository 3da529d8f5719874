/*
 * Provides a bottom tab bar. After super.onCreate, subclasses add KTabItem entries to mTabManager
 * and then call build, which makes one equal-width button per tab and shows the first tab.
 * Switching tabs hides the current fragment and shows or adds the chosen one in a single
 * transaction. A tab's fragment is created from its class the first time, so it keeps its state
 * while hidden.
 */
package me.zalvanix.sj.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitra.klob.sdk.ui.common.KFragment;
import com.talvitra.klob.sdk.ui.common.KTabItem;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;

/**
 * 底部标签页：布局与 mTabManager 在 onCreate 里建好，子类随后加标签并 build()
 */
public class MyTabActivity extends BaseLoginActivity {
    protected TabManager mTabManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClearContentView(R.layout.activity_tab);
        mTabManager = new TabManager();
    }

    public class TabManager implements View.OnClickListener {
        private final List<KTabItem> mTabs = new ArrayList<>();
        private final List<View> mButtons = new ArrayList<>();
        /**
         * Stays -1 until build shows the first tab, and getCurrentFragment returns null while it
         * is -1.
         */
        private int mCurrent = -1;

        /** 标签的页面在第一次显示时由类创建 */
        public void addTab(KTabItem tab) {
            mTabs.add(tab);
        }

        /** 标签带着已建好的页面 */
        public void addFragment(KTabItem tab) {
            mTabs.add(tab);
        }

        /** 建底部按钮并显示第一个标签 */
        public void build() {
            // Buttons are made only for the tabs present at this point, so every addTab or
            // addFragment must come before build.
            LinearLayout bar = (LinearLayout) findViewById(R.id.tab_bar);
            // Selected buttons use the green colour and all others grey 0xff666666; setSelected in
            // setCurrentTab switches between them.
            ColorStateList color = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{getResources().getColor(R.color.green), 0xff666666});
            for (KTabItem tab : mTabs) {
                TextView button = new TextView(MyTabActivity.this);
                button.setGravity(Gravity.CENTER);
                button.setCompoundDrawablesWithIntrinsicBounds(0, tab.getIcon(), 0, 0);
                button.setText(tab.getTitle());
                button.setTextSize(12);
                button.setTextColor(color);
                button.setOnClickListener(this);
                // A width of 0 with weight 1 gives each button an equal share of the bar: with
                // four tabs, each gets a quarter.
                bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                mButtons.add(button);
            }
            // With no tabs, index 0 fails the range check and nothing is shown.
            setCurrentTab(0);
        }

        @Override
        public void onClick(View v) {
            // A view that is not one of the buttons gives -1, which setCurrentTab ignores.
            setCurrentTab(mButtons.indexOf(v));
        }

        private void setCurrentTab(int index) {
            // Reselecting the current tab, or passing an out-of-range index, does nothing.
            if (index == mCurrent || index < 0 || index >= mTabs.size()) {
                return;
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (getCurrentFragment() != null) {
                ft.hide(getCurrentFragment());
            }
            KTabItem tab = mTabs.get(index);
            if (tab.getFragment() == null) {
                // On a tab's first display, its fragment is created from the class name and kept
                // on the tab for later switches.
                tab.setFragment(Fragment.instantiate(MyTabActivity.this, tab.getFragmentClass().getName()));
            }
            // Fragments that were already added were only hidden, so they are shown again instead
            // of being added twice.
            if (tab.getFragment().isAdded()) {
                ft.show(tab.getFragment());
            } else {
                ft.add(R.id.tab_content, tab.getFragment());
            }
            // KFragment tabs are told they are shown before the transaction is committed.
            if (tab.getFragment() instanceof KFragment) {
                ((KFragment) tab.getFragment()).onShown(true);
            }
            ft.commit();
            for (int i = 0; i < mButtons.size(); i++) {
                mButtons.get(i).setSelected(i == index);
            }
            mCurrent = index;
        }

        public int getCurrentTabIndex() {
            return mCurrent;
        }

        public KTabItem getTabAt(int index) {
            // Out-of-range indexes return null instead of throwing.
            return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
        }

        public Fragment getCurrentFragment() {
            return mCurrent < 0 ? null : mTabs.get(mCurrent).getFragment();
        }
    }
}
