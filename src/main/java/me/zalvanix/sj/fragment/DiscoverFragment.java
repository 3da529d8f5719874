/*
 * Builds the "发现" (discover) screen, a title-only top bar over five tappable entries. The mall
 * entry opens StoreActivity and the news entry opens ChannelActivity. The hot, new and near
 * entries each open FeedActivity with an int "type" of 1, 2 or 3, which FeedActivity receives to
 * pick its feed.
 */
package me.zalvanix.sj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.ChannelActivity;
import me.zalvanix.sj.activity.FeedActivity;
import me.zalvanix.sj.activity.StoreActivity;

public class DiscoverFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void initViews() {
        // One Bundle is shared by the three feed entries; each click overwrites "type" just before
        // launching, so the value sent is always the one that click set.
        final Bundle bundle = new Bundle();
        initTopBarForOnlyTitle("发现");
        findViewById(R.id.layout_mall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimActivity(StoreActivity.class);
            }
        });
        findViewById(R.id.layout_hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putInt("type", 1);
                startAnimActivity(FeedActivity.class, bundle);
            }
        });
        findViewById(R.id.layout_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putInt("type", 2);
                startAnimActivity(FeedActivity.class, bundle);
            }
        });
        findViewById(R.id.layout_near).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putInt("type", 3);
                startAnimActivity(FeedActivity.class, bundle);
            }
        });
        findViewById(R.id.layout_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimActivity(ChannelActivity.class);
            }
        });
    }

    @Override
    public void bindEvent() {

        super.bindEvent();
    }

    @Override
    public void init() {

        super.init();
    }
}
