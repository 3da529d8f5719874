/*
 * Abstract update callback whose success handler does nothing; subclasses must handle a follow
 * state and a QUser result.
 */
package me.zalvanix.sj.listener;

import cn.bmob.listener.SimpleUpdateListener;

import me.zalvanix.sj.model.bmob.QUser;

/**
 * 关注回调
 */
public abstract class FollowerListener extends SimpleUpdateListener{

	@Override
	public void onSuccess() {
		
	}
	
	public abstract void onFollow(boolean isFollowed);
	
	public abstract void onQUser(QUser user);
	
	
	
}
