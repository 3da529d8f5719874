/*
 * Shows the app's about screen: a titled top bar, contact values from Controller, and three
 * tappable rows. onCreate sets the layout, then findView looks up the views, and initViews fills
 * the texts and calls bindEvent, which routes all three row clicks to onClick. The share row opens
 * the system chooser, the feedback row opens SendFeedbackActivity, and the guide row opens
 * GuideActivity in help mode.
 */
package me.zalvanix.sj.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zalvanix.sj.Controller;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mShareLayout, mFeedBackLayout, mGuideLayout;
	private TextView mQQText, mQQGroupText, mEmailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findView();
		initViews();
	}

	public void findView() {
		initTopBarForLeft("关于" + mContext.getResources().getString(R.string.app_name));
		mShareLayout = (RelativeLayout) findViewById(R.id.activity_about_share_layout);
		mFeedBackLayout = (RelativeLayout) findViewById(R.id.activity_about_feedback_layout);
		mGuideLayout = (RelativeLayout) findViewById(R.id.activity_about_guide_layout);
		mQQText = (TextView) findViewById(R.id.qq);
		mQQGroupText = (TextView) findViewById(R.id.qq_group);
		mEmailText = (TextView) findViewById(R.id.email);
	}

	@Override
	public void initViews() {
		mQQText.setText(Controller.QQ);
		mQQGroupText.setText(Controller.QQ_GROUP);
		mEmailText.setText(Controller.EMAIL);
		bindEvent();
	}

	@Override
	public void bindEvent() {
		mShareLayout.setOnClickListener(this);
		mFeedBackLayout.setOnClickListener(this);
		mGuideLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_about_share_layout:
				shareToFriend();
				break;
			case R.id.activity_about_feedback_layout:
				startAnimActivity(SendFeedbackActivity.class);
				break;
			case R.id.activity_about_guide_layout:
				Bundle bundle = new Bundle();
				// 101: open the guide as help
				bundle.putInt("type", GuideActivity.TYPE_HELP);
				startAnimActivity(GuideActivity.class, bundle);
				// This screen is finished after the guide starts, so backing out of the guide
				// skips it.
				finish();
				break;
			default:
				break;
		}
	}

	private void shareToFriend() {
		// Sends plain text through ACTION_SEND, and the chooser lets the user pick any app that
		// accepts it; the body is the share words followed by a newline.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, Controller.SHARE_WORDS + "\n");
		startActivity(Intent.createChooser(intent, "分享给好友"));
	}
}
