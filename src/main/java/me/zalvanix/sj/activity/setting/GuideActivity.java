/*
 * Runs a paged image guide, either as the splash flow or as help, chosen by the optional "type"
 * extra and defaulting to TYPE_SPLASH. initViews loads one drawable per page into the ScrollLayout
 * and sets up one indicator dot per page. bindEvent hooks the start and skip views to guideOver,
 * and page changes to OnViewChange. mCurrentItem tracks the current page, whose dot is the
 * disabled one. guideOver just leaves in help mode, and opens LoginActivity before leaving in
 * splash mode.
 */
package me.zalvanix.sj.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.widget.ScrollLayout;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.activity.user.LoginActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.utils.L;

public class GuideActivity extends BaseActivity implements ScrollLayout.OnViewChangeListener {
	public static int TYPE_SPLASH = 100, TYPE_HELP = 101;
	private ScrollLayout mScrollLayout;
	private LinearLayout mPointLayout;
	private ImageView[] miPointImgs, mImgs;
	private ImageView mStartBtn;
	private int mCount, mCurrentItem;
	int type = TYPE_SPLASH;
	TextView mJumpView;
	ImageView mLastImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("type")) {
			type = getIntent().getExtras().getInt("type");
		}
		setClearContentView(R.layout.activity_guide);
		setSwipeBackEnable(false);
		initViews();
	}

	@Override
	public void initViews() {
		mScrollLayout = (ScrollLayout) findViewById(R.id.activity_guide_scroll_layout);
		mPointLayout = (LinearLayout) findViewById(R.id.activity_guide_point_layout);
		mStartBtn = (ImageView) findViewById(R.id.activity_guide_start_btn);
		mJumpView = (TextView) findViewById(R.id.jump);
		mLastImg = (ImageView) findViewById(R.id.lastimg);
		
		// The point layout must hold at least as many children as the scroll layout, since one dot
		// is read per page.
		mCount = mScrollLayout.getChildCount();
		miPointImgs = new ImageView[mCount];
		mImgs = new ImageView[mCount];
		L.e(TAG, mCount);
		// Every page but the last gets drawable g0, g1 and so on by its index; the last page's
		// image goes into mLastImg below instead.
		for (int i = 0; i < mCount - 1; i++) {
			mImgs[i] = (ImageView) mScrollLayout.getChildAt(i);
			String uri = "drawable://"
					+ mContext.getResources().getIdentifier("g" + i,
							"drawable", mContext.getPackageName());
			mImgs[i].setImageBitmap(ImageLoadTool.getImageLoader().loadImageSync(uri));
		}
		
		String uri = "drawable://"
				+ mContext.getResources().getIdentifier("g5",
						"drawable", mContext.getPackageName());
		mLastImg.setImageBitmap(ImageLoadTool.getImageLoader().loadImageSync(uri));
		
		for (int i = 0; i < mCount; i++) {
			miPointImgs[i] = (ImageView) mPointLayout.getChildAt(i);
			miPointImgs[i].setEnabled(true);
			miPointImgs[i].setTag(i);
		}

		mCurrentItem = 0;
		miPointImgs[mCurrentItem].setEnabled(false);
		bindEvent();
	}

	@Override
	public void bindEvent() {
		mStartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guideOver();
			}
		});
		mJumpView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				guideOver();
			}
		});
		mScrollLayout.SetOnViewChangeListener(this);
	}

	public void guideOver() {
		if (UserHelper.getCurrentUser() != null) {
		}

		if (type == TYPE_HELP) {
			onBackPressed();
		} else {
			startAnimActivity(LoginActivity.class);
			onBackPressed();
		}
	}

	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	private void setcurrentPoint(int position) {
		// Out-of-range positions and the page that is already current are ignored. Example: moving
		// from page 0 to page 2 re-enables dot 0, disables dot 2 and sets mCurrentItem to 2.
		if (position < 0 || position > mCount - 1 || mCurrentItem == position) {
			return;
		}
		miPointImgs[mCurrentItem].setEnabled(true);
		miPointImgs[position].setEnabled(false);
		mCurrentItem = position;
	}
}
