/*
 * Dialog that offers six share targets for one Feed. onCreate attaches this dialog as the click
 * listener of six TextViews. onClick builds the shared text, link and icon from the feed, then
 * passes them to the QQ, WeChat, Weibo or system share helper picked by the clicked view's id.
 * setFeed must be called before a click has any effect, and only the one-argument constructor
 * records the Activity that the helpers receive.
 */
package me.zalvanix.sj.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvitra.klob.sdk.common.Global;

import me.zalvanix.sj.Controller;
import me.zalvanix.sj.R;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.third.SystemShare;
import me.zalvanix.sj.third.qqapi.QQApi;
import me.zalvanix.sj.third.wbapi.WBApi;
import me.zalvanix.sj.third.wxapi.WXApi;
import me.zalvanix.sj.utils.CollectionUtils;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener{
	
	private TextView qq;
	private TextView timeline;
	private TextView sina;
	private TextView wechat;
	private TextView qzone;
	private TextView app;
	private Activity mActivity;
	/**
	 * Casts the context to Activity, so it must be an Activity; the other constructors leave
	 * mActivity unset.
	 */
	public ShareDialog(Context context) {
		this(context,R.style.ShareDialog);
		mActivity = (Activity) context;
	}
	public ShareDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ShareDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	private Feed mFeed;

	public void setFeed(Feed feed){
		mFeed = feed;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_share);
		qq = (TextView) findViewById(R.id.share_qq);
		timeline = (TextView) findViewById(R.id.share_timeline);
		sina = (TextView) findViewById(R.id.share_sina);
		wechat = (TextView) findViewById(R.id.share_wechat);
		qzone = (TextView) findViewById(R.id.share_qzone);
		app = (TextView) findViewById(R.id.share_app);
		
		qq.setOnClickListener(this);
		timeline.setOnClickListener(this);
		sina.setOnClickListener(this);
		wechat.setOnClickListener(this);
		qzone.setOnClickListener(this);
		app.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(null == mFeed){
			return;
		}
		Global.showMsg("正在启动分享，请稍候");
		String text = mFeed.getContent();
		// Content longer than 100 characters is cut to its first 99, so 150 characters become 99,
		// while exactly 100 are kept whole.
		if(text.length() > 100){
			text = text.substring(0, 99);
		}
		String url = Controller.SHARE_PRE + mFeed.getObjectId();
		String icUrl;
		// The feed's first image becomes the preview icon; a feed with no images uses the fixed
		// default icon URL.
		if(CollectionUtils.isNotNull(mFeed.getImgUrls())){
			icUrl = mFeed.getImgUrls().get(0);
		}else{
			icUrl = Controller.SHARE_IC_URL;
		}
		switch(v.getId()){
		case R.id.share_qq://QQ好友
			QQApi.shareToQQ(mActivity, text, icUrl, url);
			break;
		case R.id.share_timeline://微信朋友圈
			WXApi.share(mActivity, text, icUrl, url, true);
			break;
		case R.id.share_sina://微博
			// Weibo and system sharing take no separate link argument, so the link is appended to
			// the text.
			WBApi.share(mActivity, text+url, icUrl);
			break;
		case R.id.share_wechat://微信好友
			WXApi.share(mActivity, text, icUrl, url, false);
			break;
		case R.id.share_qzone://QQ空间
			QQApi.shareToQzone(mActivity, text, icUrl, url);
			break;
		case R.id.share_app://其他应用分享
			SystemShare.share(mActivity,text+url, icUrl);
			break;
		}
		// Runs for every click once a feed is set, even for an unmatched id, so the dialog closes
		// each time.
		cancel();
		
	}
}
