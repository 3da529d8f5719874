/*
 * Click handler that opens a chat with the User stored in the clicked view's tag, unless that user
 * is the current user; the context must be a KActivity for the launch cast.
 */
package me.zalvanix.sj.listener;

import android.content.Context;
import android.view.View;

import com.talvitra.klob.sdk.ui.common.KActivity;

import me.zalvanix.sj.activity.ChatActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.User;

public class OnClickChat implements View.OnClickListener {

	private Context mContext;
	
	public Context getContext() {
		return mContext;
	}
	public OnClickChat(Context context){
		this.mContext=context;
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
			((KActivity) mContext).startAnimActivity(ChatActivity.class, "user", user);
		}
	}

}
