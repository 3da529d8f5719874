package me.zalvanix.sj.activity;

import android.os.Bundle;

import me.zalvanix.sj.fragment.ChannelHomeFragment;

/**
 * Shows ChannelHomeFragment titled "新闻资讯"; the activity keeps no state of its own.
 */
public class ChannelActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent's extras are passed unchanged to ChannelHomeFragment, which has no top bar of its own.
        pushFragmentToStack(ChannelHomeFragment.class, getIntent().getExtras(), "新闻资讯");
    }
}
