/*
 * Lists either the fans or the followed users of mQUser in an indexed list with fast scrolling,
 * using the inherited query, adapter and initData. init narrows the query to the relation chosen
 * by type, sets the title, sets up the adapter's index and loads the data. The title depends on
 * whether mUserParam refers to the signed-in user. Tapping any user other than yourself opens that
 * user's detail screen for a result.
 */
package me.zalvanix.sj.activity.user;

import android.view.View;
import android.widget.AdapterView;

import cn.bmob.v3.datatype.BmobPointer;

import com.talvitra.klob.sdk.widget.list.sidebar.IndexableListView;

import java.io.Serializable;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.UserDetailActivity_;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.QUser;
import me.zalvanix.sj.model.bmob.User;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 粉丝列表 && 关注列表
 */
@EActivity(R.layout.activity_users_list)
public class FansListActivity extends BaseUserListActivity {

    @Extra
    UserParams mUserParam;
    @Extra
    QUser mQUser;
    @Extra
    boolean select;
    @ViewById
    IndexableListView listView;
    @Extra
    Friend type;

    @Override
    @AfterViews
    public void init() {
        // Fetches up to 1000 related users in one query.
        mQuery.setLimit(1000);
        // Fans reads the "fans" relation; any other value, null included, reads "followers".
        if (type == Friend.Fans) {
            mQuery.addWhereRelatedTo("fans", new BmobPointer(mQUser));
        } else {
            mQuery.addWhereRelatedTo("followers", new BmobPointer(mQUser));
        }

        setTitle();

        // The section index is set up before the adapter is attached and the data loaded.
        adapter.initSection();// 初始化索引

        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setFastScrollAlwaysVisible(true);
        initData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User) parent.getItemAtPosition(position);
                // Tapping your own entry does nothing.
                if (!UserHelper.isCurrentUser(mContext, user)) {
                    UserDetailActivity_.intent(FansListActivity.this).mUser(user).startForResult(2);
                    in();
                }
            }
        });
    }

    void setTitle() {
        String title;
        // For the signed-in user the title follows type; for anyone else it follows
        // mUserParam.isFans(). For example, a user nicknamed Ann with the fans type gets the title
        // "Ann的粉丝".
        if (UserHelper.isCurrentUser(mContext, mUserParam.mUser)) {
            if (type == Friend.Fans) {
                // 查看当前登录用户的粉丝列表
                title = "我的粉丝";
            } else {
                // 查看当前登录用户的关注列表
                title = "我关注的人";
            }
        } else {
            String s = mUserParam.isFans() ? "的粉丝" : "关注的人";
            title = String.format("%s%s", mUserParam.mUser.getNick(), s);
        }
        initTopBarForLeft(title);
    }

    /**
     * Serializable so it can be passed as an intent extra to this activity.
     */
    public static class UserParams implements Serializable {

        public UserParams(User mUser, Friend mType) {
            super();
            this.mUser = mUser;
            this.mType = mType;
        }

        public User mUser;
        private Friend mType;

        public String getName() {
            return mUser.getNick();
        }
        public boolean isFans() {
            return mType == Friend.Fans;
        }
    }

    // 查看粉丝、关注enum
    public static enum Friend {
        Follow, Fans
    }

}
