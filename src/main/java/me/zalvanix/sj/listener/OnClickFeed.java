/*
 * Click handler that opens the comment screen for the Feed stored in the clicked view's tag; the
 * context must be a KActivity.
 */
package me.zalvanix.sj.listener;

import android.content.Context;
import android.view.View;

import com.talvitra.klob.sdk.ui.common.KActivity;

import me.zalvanix.sj.activity.FeedCommentActivity;
import me.zalvanix.sj.model.bmob.Feed;

public class OnClickFeed implements View.OnClickListener {
	private Context mContext;

	public OnClickFeed(Context context) {
		mContext = context;
	}

	@Override
	public void onClick(View v) {
		((KActivity) mContext).startAnimActivity(FeedCommentActivity.class, "feed", ((Feed) v.getTag()));
	}

}
