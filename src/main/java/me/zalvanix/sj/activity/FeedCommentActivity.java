package me.zalvanix.sj.activity;

import android.os.Bundle;

import me.zalvanix.sj.fragment.FeedCommentFragment;

/**
 * Holds only FeedCommentFragment, which has no title here.
 */
public class FeedCommentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent's extras ("feed") are passed unchanged to FeedCommentFragment.
        pushFragmentToStack(FeedCommentFragment.class, getIntent().getExtras());
    }
}
