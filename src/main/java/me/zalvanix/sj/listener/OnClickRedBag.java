/*
 * Lets the current user reward a feed with points. The clicked view's tag must hold the Feed; if
 * the user's id is already in its red-bag list the click only shows a message. Otherwise a dialog
 * offers three amounts, and an affordable choice adds the user to the list and saves the feed, and
 * only after the save succeeds is a push sent with the chosen amount.
 */
package me.zalvanix.sj.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import cn.bmob.listener.SimpleUpdateListener;

import com.talvitra.klob.sdk.common.Global;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.components.push.FeedPushManager;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.User;

public class OnClickRedBag implements View.OnClickListener {

	Context mActivity;

	public OnClickRedBag(Context activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		final Feed feed = (Feed) v.getTag();
		if (feed.getRedBagList().contains(UserHelper.getUserId())) {
			Global.showMsg("已经打赏过了");
		} else {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
			List<String> amounts = new ArrayList<String>();
			amounts.add("1积分");
			amounts.add("10积分");
			amounts.add("100积分");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1,
					amounts);
			alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The list position maps to a power of ten: which 0, 1, 2 gives 1, 10, 100,
					// matching the labels above, so their order must stay in step.
					final int exp = (int) Math.pow(10, which);

					User user = UserHelper.getCurrentUser();
					// Compared against the current user's points before anything is changed or
					// saved.
					if (user.getExp() < exp) {
						Global.showMsg("积分不足");
						return;
					} else {
						feed.addRedBagSender(user);
						feed.update(mActivity, new SimpleUpdateListener() {

							@Override
							public void onSuccess() {
								// 发送打赏推送
								FeedPushManager.getInstance(mActivity).pushRedBag(feed, exp);
							}
						});
					}
				}
			});
			alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			alertDialog.setTitle("发红包的金额");
			alertDialog.show();

		}
	}

}
