/*
 * Click handler that shows a ShareDialog for the Feed held in the clicked view's tag, built on the
 * activity given at construction.
 */
package me.zalvanix.sj.listener;

import android.app.Activity;
import android.view.View;

import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.widget.ShareDialog;

public class OnClickShare implements View.OnClickListener {

	private Activity mActivity;

	public OnClickShare(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		Feed feed = (Feed) v.getTag();
		ShareDialog dialog = new ShareDialog(mActivity);
		dialog.setFeed(feed);
		dialog.show();
	}

}
