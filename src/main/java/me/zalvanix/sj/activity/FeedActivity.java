/*
 * Hosts one of five feed screens, picked by the integer "type" extra of the launching intent, and
 * defines four of those screens as nested static fragments. Each fragment subclasses
 * BaseFeedFragment and, in onEnter, shapes the inherited mQuery (sort order and filter) and sets a
 * cache key. The group fragment also lets the user view members or leave the group through an
 * action sheet. The activity itself receives Weibo share responses and turns their error code into
 * a toast.
 */
package me.zalvanix.sj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bmob.listener.SimpleFindListener;
import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.datatype.BmobRelation;

import com.talvitra.klob.sdk.widget.ActionSheet;
import com.talvitra.klob.sdk.widget.OverridePendingUtil;
import com.talvitra.klob.sdk.widget.TopBar;
import com.melnykov.fab.FloatingActionButton;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.user.UserListActivity;
import me.zalvanix.sj.activity.user.UserListActivity_;
import me.zalvanix.sj.business.GroupManager;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.fragment.BaseFeedFragment;
import me.zalvanix.sj.fragment.FeedFragment;
import me.zalvanix.sj.model.bmob.Group;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.utils.L;

public class FeedActivity extends BaseActivity implements IWeiboHandler.Response {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "type" extra defaults to 1, so the hot feed is shown; any value outside 0 to 4
        // pushes no fragment and leaves the activity empty.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 1) {  //热门
            // Every branch forwards the whole intent extras bundle to the pushed fragment, and
            // only the hot and new branches also pass a title string.
            pushFragmentToStack(HotFeedFragment.class, getIntent().getExtras(), "热门内容");

        } else if (type == 2) { //最新
            pushFragmentToStack(NewFeedFragment.class, getIntent().getExtras(), "最新内容");
        } else if (type == 0) {
            pushFragmentToStack(FeedFragment.class, getIntent().getExtras());
            //同城动态
        } else if (type == 3) {
            pushFragmentToStack(SameCityFragment.class, getIntent().getExtras());
        } else if (type == 4) {
            pushFragmentToStack(FeedGroupFragment.class, getIntent().getExtras());
            //group
        }


    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.e(TAG, intent);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        L.e(TAG, baseResp);
        // Codes 1 and 2 both show the same failure toast, and any other code shows nothing.
        switch (baseResp.errCode) {                     //0 成功，1 取消，2 失败
            case 0:
                ShowToast("分享成功");
                break;
            case 1:
                ShowToast("失败");
                break;
            case 2:
                ShowToast("失败");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Feed of one group, listing the feeds linked to it through its "feeds" relation, newest
     * first, with a floating button to post and a top-bar menu to view members or leave.
     */
    public static class FeedGroupFragment extends BaseFeedFragment {
        FloatingActionButton mActionButton;
        private Group mGroup;
        private GroupManager mGroupManager;

        @Override
        public void onEnter(Bundle data) {
            super.onEnter(data);
            mQuery.order("-createdAt");
            // Without a "Group" entry only the sort order is applied, and mGroup stays null.
            if (data.containsKey("Group")) {
                mGroup = (Group) data.getSerializable("Group");
                mQuery.addWhereRelatedTo("feeds", new BmobPointer(mGroup));
                // Using the group's objectId as the cache key keeps each group's cached list apart
                // from the others.
                setCacheKey(mGroup.getObjectId());

            }
        }

        @Override
        public void showActionSheet() {
            super.showActionSheet();
            // Button index 0 is 查看群组成员 (view members) and index 1 is 退出群组 (leave group);
            // onOtherButtonClick switches on these positions, so reordering the titles changes
            // which action runs.
            sheet = ActionSheet.createBuilder(getContext(), getChildFragmentManager()).
                    setCancelButtonTitle("取消").
                    setOtherButtonTitles("查看群组成员", "退出群组").
                    setCancelableOnTouchOutside(true).setListener(this).show();
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            switch (index) {
                case 0:
                    // Members are fetched through GroupManager, and the innermost callback opens
                    // UserListActivity in TOUCH mode with the returned users copied into a new
                    // ArrayList.
                    mGroupManager.getUsers(new SimpleFindListener<User>() {
                        @Override
                        public void onSuccess(List<User> list) {
                            mGroupManager.getUsers(new SimpleFindListener<User>() {
                                @Override
                                public void onSuccess(List<User> list) {
                                    UserListActivity_.intent(mContext).users(new ArrayList<User>(list)).type(UserListActivity.TOUCH).start();
                                    in();
                                }
                            });

                        }
                    });
                    break;
                case 1:
                    // Leaving runs in two stages. First the group is saved with a relation that
                    // removes the current user, after the user is also removed from its local
                    // member list. Only after that save succeeds is the group's tag removed from
                    // the user and the user saved.
                    BmobRelation relation = new BmobRelation();
                    relation.remove(UserHelper.getCurrentUser());
                    mGroup.removeMember(UserHelper.getCurrentUser());
                    mGroup.setUserrelation(relation);
                    mGroup.update(mContext, new SimpleUpdateListener() {
                        @Override
                        public void onSuccess() {
                            User mUser = UserHelper.getCurrentUser();
                            mUser.removeTag(mGroup.getTag());
                            mUser.update(mContext, new SimpleUpdateListener() {
                                @Override
                                public void onSuccess() {
                                    // The screen closes only after both the group update and the
                                    // user update succeed.
                                    getContext().finish();
                                    getContext().out();
                                }
                            });
                        }

                        // A failed group update keeps the user on the screen as a member.
                        @Override
                        public void onFailure(int i, String s) {
                            mGroup.addMember(UserHelper.getCurrentUser());
                            ShowToast("退出群组失败");
                        }
                    });
                    break;
            }
        }

        @Override
        public void initViews() {
            super.initViews();
            // GroupManager is built from the mGroup set in onEnter, so onEnter must already have
            // run with a "Group" extra.
            mGroupManager = new GroupManager(mGroup, getContext());
            showBar();
            mActionButton = (FloatingActionButton) findViewById(R.id.floatButton);
            mActionButton.setVisibility(View.VISIBLE);
            mActionButton.attachToListView(mListView);
            mActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment's data bundle is copied into the intent so the posting screen
                    // gets the same extras, and the result comes back under request code 101.
                    Intent intent = new Intent(mContext, FeedAddActivity.class);
                    intent.putExtras(data);
                    startActivityForResult(intent, 101);
                    OverridePendingUtil.in(getContext());
                }
            });
            // The top bar shows the group title and a more button that opens the same action sheet
            // as showActionSheet.
            initTopBarForBoth(mGroup.getTitle(), R.drawable.top_bar_more_btn, new TopBar.onRightImageButtonClickListener() {
                @Override
                public void onClick() {
                    showActionSheet();
                }
            });
            showBar();

        }
    }

    /**
     * Feed of posts whose privateLocation contains the current user's city-level address prefix,
     * newest first.
     */
    public static class SameCityFragment extends BaseFeedFragment {
        private String mAddress;

        @Override
        public void onEnter(Bundle data) {
            super.onEnter(data);
            mQuery.order("-createdAt");
            setCacheKey("sanmecity");
            // The prefix runs up to and including the first marker found, checked in the order 市,
            // 州, 区, 省. For example, 广东省深圳市南山区 has 市 at index 5, so mAddress becomes 广东省深圳市.
            int end;
            String address = UserHelper.getCurrentUser().getAddress();
            if (address.contains("市")) {
                end = address.indexOf("市");
            } else if (address.contains("州")) {
                end = address.indexOf("州");

            } else if (address.contains("区")) {
                end = address.indexOf("区");
            } else {
                end = address.indexOf("省");
            }
            mAddress = address.substring(0, end + 1);
            mQuery.addWhereContains("privateLocation", mAddress);


        }

        @Override
        public void showActionSheet() {
            super.showActionSheet();
            sheet = ActionSheet.createBuilder(getContext(), getChildFragmentManager()).
                    setCancelButtonTitle("取消").
                    setOtherButtonTitles("查看同城好友").
                    setCancelableOnTouchOutside(true).setListener(this).show();
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            switch (index) {
                case 0:
                    // Opens the same-city user list, filtered on the "address" field with the
                    // prefix computed in onEnter; the top-bar button does the same.
                    UserListActivity_.intent(mContext).conditionFiled("address").condition(mAddress).type(UserListActivity.SAME_CITY).start();
                    in();
                    break;
            }
        }

        @Override
        public void initViews() {
            super.initViews();
            showBar();
            initTopBarForBoth("同城相谈", R.drawable.top_bar_more_btn, new TopBar.onRightImageButtonClickListener() {
                @Override
                public void onClick() {
                    UserListActivity_.intent(mContext).conditionFiled("address").condition(mAddress).type(UserListActivity.SAME_CITY).start();
                    in();
                }
            });
        }
    }

    /**
     * Global feed, newest first, cached under "new".
     */
    public static class NewFeedFragment extends BaseFeedFragment {
        @Override
        public void onEnter(Bundle data) {
            super.onEnter(data);
            setCacheKey("new");
            mQuery.order("-createdAt");
        }


    }

    /**
     * Global feed ordered by the love field descending, so the most-liked posts come first, cached
     * under "hot".
     */
    public static class HotFeedFragment extends BaseFeedFragment {
        @Override
        public void onEnter(Bundle data) {
            super.onEnter(data);
            setCacheKey("hot");
            mQuery.order("-love");
        }


    }


}
