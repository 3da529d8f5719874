/*
 * Opens a channel's feed screen only after checking the current user's points against the
 * channel's rules. It requests the current user's data, and all the work runs in that success
 * callback: compare the required points, charge any entry cost, grant a one-time random award from
 * the channel's pool and save the channel, then start FeedActivity with the channel in the extras.
 */
package me.zalvanix.sj.listener;

import android.content.Intent;
import android.os.Bundle;

import cn.bmob.listener.SimpleGetListener;

import com.talvitra.klob.sdk.common.Global;
import com.talvitra.klob.sdk.ui.common.KActivity;

import java.util.Random;

import me.zalvanix.sj.activity.FeedActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.fragment.ChannelHomeFragment;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.model.bmob.User;

public class OnClickChannel {

	public static void click(final KActivity activity,final Channel channel) {
		Intent intent=new Intent();
		intent.setClass(activity, FeedActivity.class);
		Bundle bundle=new Bundle();
		final User currentUser = UserHelper.getCurrentUser();
		currentUser.getData(new SimpleGetListener<User>() {
			@Override
			public void onSuccess(User user) {
				super.onSuccess(user);
				// A null user skips both point checks and entry proceeds; e.g. JFS 50 with exp 30
				// shows the message and stops here.
				if (user != null && channel.getJFS() > user.getExp()) {
					Global.showMsg(String.format("该频道需要积分达到%d你当前积分%d，灌水赚分去吧。", channel.getJFS(),
							user.getExp()));
				} else {
					if (channel.getConsumeExp() != 0) {// 进入频道需要消耗经验
						if (user != null && channel.getConsumeExp() > user.getExp()) {
							Global.showMsg(String.format("进入频道需要消耗积分达到%d你当前积分%d，灌水赚分去吧。",channel.getConsumeExp(), user.getExp()));
						return;
						}

						// Deducted only after the cost check passes, and before any award is
						// considered.
						UserHelper.minExp(activity, channel.getConsumeExp());
					}

					// Because of the short-circuit, the user is added to the joiner list only
					// while the pool is above zero, and the award is granted only when addJoiner
					// returns true.
					if (channel.getAwardExp() > 0 && channel.addJoiner(UserHelper.getUserId())) {
						//有奖励，并且是新用户，添加到参与者列表
						int awardExp = channel.getAwardExp();
						
						// 随机生成1-2的奖励，不超过剩余奖池
						int exp = Math.min(new Random().nextInt(2) + 1, awardExp);
						// nextInt(2)+1 yields 1 or 2, capped by the pool: with 1 left the user
						// gets 1 and the pool drops to 0.
						UserHelper.addExp(activity, exp);
						channel.setAwardExp(awardExp - exp);
						// Saving persists both the smaller pool and the new joiner entry.
						channel.update(activity);
					}

					bundle.putSerializable("channel", channel);
					bundle.putInt("type", 0);
					intent.putExtras(bundle);
					activity.startActivityForResult(intent,ChannelHomeFragment.GO_FEED);
					activity.in();
						
				}
					
				}

			@Override
			public void onFailure(int code, String s) {
				super.onFailure(code, s);

			}

		});
		
	}
	
	
}
