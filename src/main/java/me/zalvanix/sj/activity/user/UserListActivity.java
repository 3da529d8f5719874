/*
 * Shows a user list whose rows and tap behaviour depend on the type extra. TOUCH shows the users
 * passed in. SAME_CITY and BLACK narrow the inherited query and then call initData. In the first
 * two, tapping a row opens the detail screen unless it is the current user; in BLACK it offers to
 * remove that user from the blacklist. Any other type value only sets up the indexed list.
 */
package me.zalvanix.sj.activity.user;

import android.view.View;
import android.widget.AdapterView;

import cn.bmob.im.db.BmobDB;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.UpdateListener;

import com.talvitra.klob.sdk.widget.DialogUtils;
import com.talvitra.klob.sdk.widget.list.sidebar.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.UserDetailActivity_;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.utils.CollectionUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_users_list)
public class UserListActivity extends BaseUserListActivity {
	public static final int SAME_CITY = 0x01;
	public static final int BLACK = 0x02;
	public static final int TOUCH = 0x03;
	@Extra
	ArrayList<User> users;
	@Extra
	String condition;
	@Extra
	String conditionFiled;
	@Extra
	int type;
	@ViewById
	IndexableListView listView;
	
	@Override
	@AfterViews
	public void init() {
		adapter.initSection();
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		listView.setFastScrollAlwaysVisible(true);
		// The cap is set before either filtered branch adds its condition, so both queries share
		// it.
		mQuery.setLimit(1000);
		if (type == TOUCH) {
			// 碰碰列表展示
			if (CollectionUtils.isNotNull(users)) {
				loadUsers();
				setTitle("碰碰对象");
				listView.setOnItemClickListener((p, v, pos, id) -> {
					User user = (User) p.getItemAtPosition(pos);
					if (!UserHelper.isCurrentUser(mContext, user)) {
						UserDetailActivity_.intent(UserListActivity.this).mUser(user)
								.startForResult(2);
						in();
					}
				});
			}
		} else if (type == SAME_CITY) {
			mQuery.addWhereStartsWith(conditionFiled, condition);
			setTitle("同城的人");
			initData();
			listView.setOnItemClickListener((p, v, pos, id) -> {
				User user = (User) p.getItemAtPosition(pos);
				if (!UserHelper.isCurrentUser(mContext, user)) {
					UserDetailActivity_.intent(UserListActivity.this).mUser(user)
							.startForResult(2);
					in();
				}
			});
		} else if (type == BLACK) {
			mQuery.addWhereRelatedTo("blacklist", new BmobPointer(UserHelper.getCurrentUser()));
			setTitle("黑名单");
			initData();
			listView.setOnItemClickListener((p, v, pos, id) -> {
				// The tapped position indexes mSearchData, so that list's order must match the
				// displayed rows.
				DialogUtils.showSelectDialog(mContext, "移出黑名单", () -> mUserManager.removeBlack(
						mSearchData.get(pos).getUsername(), new UpdateListener() {

							@Override
							public void onSuccess() {
								// Removing the same captured index keeps the displayed list in
								// step with the server-side removal.
								mSearchData.remove(pos);
								adapter.notifyDataSetChanged();
								ShowToast("移出黑名单成功");
								// Rebuilds the app-wide contact map from the local BmobDB contact
								// list after the change.
								MyApp.getInstance().setContactList(
										CollectionUtils.list2map(BmobDB.create(getApplicationContext())
												.getContactList()));
							}

							@Override
							public void onFailure(int code, String msg) {
								ShowToast("移出黑名单失败:" + msg);
							}
						}));
			});
		}
	}

	public void setTitle(String title) {
		initTopBarForLeft(title);
	}

	public void loadUsers() {
		// Copies the extra so sorting does not reorder the list passed in; User's natural ordering
		// decides the row order.
		mSearchData = new ArrayList<>(users);
		Collections.sort(mSearchData);
		adapter.notifyDataSetChanged();
	}
}
