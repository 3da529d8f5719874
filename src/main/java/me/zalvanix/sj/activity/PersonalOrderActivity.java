/*
 * Hosts PersionalOrderFragment as its single screen and hands it the launching intent's extras
 * unchanged.
 */
package me.zalvanix.sj.activity;

import android.os.Bundle;

import me.zalvanix.sj.fragment.PersionalOrderFragment;

public class PersonalOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushFragmentToStack(PersionalOrderFragment.class, getIntent().getExtras());
    }
}
