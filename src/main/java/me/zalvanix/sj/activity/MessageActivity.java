/*
 * Hosts MessageFragment as its single screen, forwarding the launching intent's extras to it.
 */
package me.zalvanix.sj.activity;

import android.os.Bundle;

import me.zalvanix.sj.fragment.MessageFragment;

public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushFragmentToStack(MessageFragment.class, getIntent().getExtras());
    }
}
