/*
 * Shows TouchFragment as its only screen, passing along the launching intent's extras.
 */
package me.zalvanix.sj.activity;

import android.os.Bundle;

import me.zalvanix.sj.fragment.TouchFragment;

public class GroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushFragmentToStack(TouchFragment.class, getIntent().getExtras());
    }
}
