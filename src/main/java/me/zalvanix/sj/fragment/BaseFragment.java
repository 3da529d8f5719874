/*
 * Gives empty defaults for three setup hooks and records page views: onResume starts and onPause
 * ends an analytics page session under one fixed page name, after logging TAG.
 */
package me.zalvanix.sj.fragment;

import com.talvitra.klob.sdk.ui.common.KFragment;
import com.talvitra.klob.sdk.util.L;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends KFragment {
    @Override
    public void initViews() {

    }

    @Override
    public void bindEvent() {

    }

    @Override
    public void init() {

    }

    @Override
    public void onResume() {
        L.v(TAG);
        super.onResume();
        MobclickAgent.onPageStart("MainScreen"); //统计页面
    }

    @Override
    public void onPause() {
        L.v(TAG);
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}
