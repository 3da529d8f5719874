/*
 * Hosts StoreFragment as its single screen, forwarding the launching intent's extras to it.
 */
package me.zalvanix.sj.activity;

import android.os.Bundle;

import me.zalvanix.sj.fragment.StoreFragment;

public class StoreActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushFragmentToStack(StoreFragment.class, getIntent().getExtras());
    }
}
