// Stand-in for the klob SDK's KTabItem: one tab of a tab host (fragment class or ready fragment, icon, title).
package com.talvitra.klob.sdk.ui.common;

import android.support.v4.app.Fragment;

public class KTabItem {
    private final Class<? extends Fragment> mFragmentClass;
    private Fragment mFragment;
    private final int mIcon;
    private final String mTitle;

    public KTabItem(Class<? extends Fragment> fragmentClass, int icon, String title) {
        mFragmentClass = fragmentClass;
        mIcon = icon;
        mTitle = title;
    }

    public KTabItem(Fragment fragment, int icon, String title) {
        this(fragment.getClass(), icon, title);
        mFragment = fragment;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return mFragmentClass;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }
}
