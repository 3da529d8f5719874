/*
 * Shows one user's feeds in two swipeable tabs: posts they wrote and posts they liked. The user
 * comes from the "user" extra. It sets the title (我的动态 for the current user, otherwise the nick
 * plus 的动态) and is put into each tab fragment's arguments. The pager adapter creates the
 * fragments, and initTabsValue styles the tab strip.
 */
package me.zalvanix.sj.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import cn.bmob.v3.datatype.BmobPointer;

import com.talvitra.klob.sdk.widget.PagerSlidingTabStrip;

import me.zalvanix.sj.R;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.fragment.BaseFeedFragment;
import me.zalvanix.sj.model.bmob.User;

public class PersonalFeedActivity extends BaseActivity {
    private PagerSlidingTabStrip mTabs;
    User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_personal_feed);
        // The extras must contain a "user" entry, because the title branch below calls methods on
        // mUser.
        mUser = (User) getIntent().getExtras().getSerializable("user");
        if (UserHelper.isCurrentUser(mContext, mUser)) {
            initTopBarForLeft("我的动态");
        } else {
            initTopBarForLeft(mUser.getNick() + "的动态");
        }
        init();
    }

    @Override
    public void init() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mTabs.setViewPager(pager);
        initTabsValue();


    }

    private void initTabsValue() {
        // Sizes are given in dp or sp, converted to pixels with the display metrics, and truncated
        // by the int cast. On a density-2.0 screen the 4 dp indicator becomes 8 px, and at font
        // scale 1.0 the 16 sp text becomes 32 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mTabs.setShouldExpand(true);

        mTabs.setDividerColor(Color.GRAY);
        // 底部游标高度
        mTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // tab游标的高度
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 标题文字大小
        mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));

        mTabs.setIndicatorColor(Color.parseColor("#45c01a"));
        mTabs.setSelectedTextColor(Color.parseColor("#45c01a"));
        mTabs.setTabBackground(0);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * TITLE sets the tab count through getCount. getItem maps position 0 to MyFeedFragment and
         * every other position to MyLoveFragment, so the titles must stay in that order.
         */
        private final String[] TITLE = {"发表", "点赞"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE[position];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFeedFragment baseFeedFragment;
            if (position == 0) {
                baseFeedFragment = new MyFeedFragment();
            } else {
                baseFeedFragment = new MyLoveFragment();
            }
            // Each new fragment carries the user under the "user" key, which is the key each
            // fragment's onEnter reads back.
            Bundle args = new Bundle();
            args.putSerializable("user", mUser);
            baseFeedFragment.setArguments(args);
            return baseFeedFragment;

        }

    }

    /**
     * Static, so the system can rebuild it on its own; the user comes in its arguments.
     */
    public static class MyFeedFragment extends BaseFeedFragment {


        @Override
        public void onEnter(Bundle data) {
            super.onEnter(data);
            User user = (User) data.getSerializable("user");
            // Only feeds whose author field points to this user are kept, newest first, and the
            // user's objectId is the cache key.
            mQuery.addWhereEqualTo("author", user);
            mQuery.order("-createdAt");
            setCacheKey(user.getObjectId());
        }

        @Override
        public void initViews() {
            super.initViews();
            hideBar();
        }
    }

    public static class MyLoveFragment extends BaseFeedFragment {


        @Override
        public void onEnter(Bundle data) {
            super.onEnter(data);
            User user = (User) data.getSerializable("user");
            // Feeds reachable through the user's "favorites" relation, newest first.
            mQuery.addWhereRelatedTo("favorites", new BmobPointer(user));
            mQuery.order("-createdAt");
            setCacheKey(user.getObjectId());
        }

        @Override
        public void initViews() {
            super.initViews();
            hideBar();
        }
    }
}
