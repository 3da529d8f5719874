/*
 * Opens a user's detail screen, either through the static clickUser helper or as a click handler
 * reading the User from the view's tag. Only the click path skips the current user, and both paths
 * cast the context to Activity for the transition.
 */
package me.zalvanix.sj.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talvitra.klob.sdk.widget.OverridePendingUtil;

import me.zalvanix.sj.activity.UserDetailActivity_;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.User;

public class OnClickUser implements View.OnClickListener {

	private Context mContext;

	public OnClickUser(Context context) {
		this.mContext = context;
	}
	public static void clickUser(Context context,User user){
		UserDetailActivity_.intent(context).mUser(user).start();
		OverridePendingUtil.in((Activity) context);
	}
	public Context getContext() {
		return mContext;
	}
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	@Override
	public void onClick(View v) {
		User user = (User) v.getTag();
		if(UserHelper.isCurrentUser(mContext, user)){
			return;
		}else{
			UserDetailActivity_.intent(mContext).mUser(user).start();
			OverridePendingUtil.in((Activity) mContext);
		}

	}

}
