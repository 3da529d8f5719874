package me.zalvanix.sj.business;

import android.content.Context;

import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v4.KQuery;

import me.zalvanix.sj.model.bmob.Group;
import me.zalvanix.sj.model.bmob.User;

public class GroupManager {
	private Group mGroup;
	private Context mContext;


	public GroupManager(Group group, Context context) {
		super();
		this.mGroup = group;
		this.mContext = context;
	}

	/**
	 * One query is shared across calls, so constraints added by getUsers pile up on it each time.
	 */
	KQuery<User> mQuery = new KQuery<User>();

	public KQuery<User> getQuery() {
		return mQuery;
	}

	public void setQuery(KQuery<User> query) {
		this.mQuery = query;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public Group getGroup() {
		return mGroup;
	}

	public void setGroup(Group group) {
		this.mGroup = group;
	}

	public void getUsers(FindListener<User> listener){
		// Matches users linked to the current group through its "userrelation" relation; getUsers
		// reads mGroup at call time.
		mQuery.addWhereRelatedTo("userrelation", new BmobPointer(mGroup));
		// At most 1000 users come back in one call.
		mQuery.setLIMIT_COUNT(1000);
		//执行查询方法
		mQuery.findObjects(mContext, listener);

	}

}
