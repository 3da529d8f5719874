/*
 * Shows the current user's subscribed channels as a paged list under a header that holds an
 * auto-scrolling banner and a daily check-in button. The banner is a single Banner record whose
 * URL, title and link lists are indexed by page position. It is filled first from a per-user cache
 * and then from a network query, and it is written back to that cache in onStop. The list query
 * gets its limit in init, starts at skip 0 in initDataList and moves forward by whole pages in
 * onLoadMore. Each query callback stores its results in mCacheList and signals mUiHandler with a
 * message code.
 */
package me.zalvanix.sj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v4.KQuery;

import com.bmob.utils.BmobLog;
import com.talvitra.klob.sdk.cache.ACacheTask;
import com.talvitra.klob.sdk.cache.CacheDispatcher;
import com.talvitra.klob.sdk.cache.CacheFactory;
import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.util.photo.ScreenUtils;
import com.talvitra.klob.sdk.viewpager.AutoScrollLoopViewPager;
import com.talvitra.klob.sdk.viewpager.IndicatorView;

import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.WebActivity;
import me.zalvanix.sj.adapter.ChannelAdapter;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.listener.FollowerListener;
import me.zalvanix.sj.listener.OnClickChannel;
import me.zalvanix.sj.model.bmob.Banner;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.model.bmob.QUser;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.utils.CollectionUtils;

public class ChannelMyFragment extends BaseListFragment<Channel> {

    private View mListHead;
    private IndicatorView bannerIndicator;
    private AutoScrollLoopViewPager mLoopViewPager;
    private TextView bannerName;
    private TextView bannerTitle;
    private TextView mPunchBtn;
    private TextView mPunchText;
    /**
     * Null until the cache listener or initBanner supplies a record; the pager adapter and
     * notifyBanner read it without a null check, so they must only run after one arrives.
     */
    private Banner mBanner;
    /**
     * Kept apart from mCacheDispatcher and used only for the banner: a get in initBannerCache and
     * a put in onStop, both under the same per-user key.
     */
    private CacheDispatcher mBannerDispatcher;
    /**
     * Every callback reads the current mBanner, so notifyBanner installs this adapter only after
     * mBanner has been set.
     */
    private PagerAdapter mAdPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // The page count comes from mBanner.size(), and the URL and title lists are indexed by
            // that position, so each needs at least that many entries.
            return mBanner.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getActivity());
            // Each banner image fills the pager page.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setTag(position);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap opens WebActivity with the link at the same index, but only when the
                    // links list passes CollectionUtils.isNotNull.
                    if (CollectionUtils.isNotNull(mBanner.getLinks())) {
                        startAnimActivity(WebActivity.class, "url", mBanner.getLinks().get(position));
                    }
                }
            });
            ImageLoadTool.getInstance().loadImage(imageView, mBanner.getUrls().get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the ImageView itself, which isViewFromObject matches by
            // identity, so the object handed back here is that view.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    };

    /**
     * On a cache hit the stored object is cast to Banner and rendered at once; on a miss nothing
     * changes and the network result from initBanner fills the header.
     */
    private ACacheTask.GetCacheListener bannerCacheGetListener = new ACacheTask.GetCacheListener() {

        @Override
        public void onSuccess(Object object) {
            mBanner = (Banner) object;
            notifyBanner();
        }

        @Override
        public void onFailure(boolean isEmpty) {

        }
    };

    @Override
    public void onEnter(Bundle options) {
        super.onEnter(options);
        // A fresh query is built on every entry; init later gives it its page limit.
        mQuery = new KQuery<>();
    }

    @Override
    public void onShown(boolean isShown) {
        // 当fragment显示的时候初始化数据列表
        if (mQuery != null && mContext != null) super.onRefresh();
    }

    public void initAdapter() {
        mAdapter = new ChannelAdapter(getContext(), mListItems, this);
    }

    /**
     * Sets the button to "打卡" (check in) while the user can still check in, and to "已打卡" (checked
     * in) otherwise. It then shows the streak from the current user's punchTime.
     */
    private void refreshPunch() {
        UserHelper.getPunchable(mContext, new FollowerListener() {
            @Override
            public void onQUser(QUser qUser) {

            }

            @Override
            public void onFollow(boolean punchable) {
                if (punchable) {
                    mPunchBtn.setText("打卡");
                } else {
                    mPunchBtn.setText("已打卡");
                }
                User user = UserHelper.getCurrentUser();
                if (mPunchText != null) mPunchText.setText("已经连续打卡" + user.getPunchTime() + "天");
            }
        });
    }

    private void initBannerCache() {
        // The key joins "banner" with the user id, so each user has a separate cached banner;
        // onStop writes under the same key.
        ACacheTask getTask = new ACacheTask(bannerCacheGetListener, "banner" + UserHelper.getUserId());
        mBannerDispatcher.addGetTask(getTask);
    }

    @Override
    public void initViews() {
        super.initViews();
        if (mListHead == null) {
            mListHead = mInflater.inflate(R.layout.channel_banner_view_pager, null, false);
            mLoopViewPager = (AutoScrollLoopViewPager) mListHead.findViewById(R.id.bannerViewPager);
            ViewGroup.LayoutParams lp = mLoopViewPager.getLayoutParams();
            // The pager height is half the screen width minus a 12-padding margin on each side,
            // giving a 2:1 banner. For example, 1080 px wide with 36 px padding gives (1080 - 72)
            // * 0.5 = 504 px.
            lp.height = (int) ((ScreenUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.padding_12) * 2) * 0.5);
            mLoopViewPager.setLayoutParams(lp);
            bannerIndicator = (IndicatorView) mListHead.findViewById(R.id.indicatorView);
            bannerName = (TextView) mListHead.findViewById(R.id.bannerName);
            bannerTitle = (TextView) mListHead.findViewById(R.id.bannerTitle);
            // This label stays hidden; onPageSelected updates its text but keeps it GONE, so only
            // bannerName is visible.
            bannerTitle.setVisibility(View.GONE);
            mListView.addHeaderView(mListHead);
            mPunchBtn = (TextView) mListHead.findViewById(R.id.btn_punch);
            mPunchText = (TextView) mListHead.findViewById(R.id.tv_punch);
        }
    }

    @Override
    public void init() {
        // The cached banner and the network banner are requested one after another, and both end
        // in notifyBanner. Whichever callback runs last decides which banner is shown.
        mBannerDispatcher = CacheFactory.create(getContext());
        mCacheDispatcher = CacheFactory.create(getContext());
        refreshPunch();
        initBannerCache();
        initBanner();
        // Paging restarts at page 0, so onLoadMore's skip counts from the first page again.
        mPageNum = 0;
        mQuery.setLimit(KQuery.LIMIT_COUNT);
        initCache();
    }

    @Override
    public void bindEvent() {
        mPunchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button switches to checked-in and stops taking clicks before the server
                // answers, so repeated taps send no more punches. On success, refreshPunch reloads
                // the text and the streak.
                mPunchBtn.setText("已打卡");
                mPunchBtn.setClickable(false);
                UserHelper.punch(getContext(), new UserHelper.PunchCompleteListener() {
                    @Override
                    public void onSuccess(User user) {
                        refreshPunch();
                    }
                });
            }
        });
    }

    private void initBanner() {
        BmobQuery<Banner> query = new BmobQuery<>();
        // Sorts by version in descending order, and only the first result is kept, so the newest
        // banner record wins.
        query.order("-version");
        query.findObjects(getContext(), new FindListener<Banner>() {
            @Override
            public void onSuccess(List<Banner> list) {
                if (CollectionUtils.isNotNull(list)) {
                    mBanner = list.get(0);
                    notifyBanner();
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the list through the base class and also refetches the banner.
        super.onRefresh();
        initBanner();
    }

    private void notifyBanner() {
        // Setting the adapter again rebuilds the pages for the banner that just arrived.
        mLoopViewPager.setAdapter(mAdPagerAdapter);
        mPunchBtn = (TextView) mListHead.findViewById(R.id.btn_punch);
        mPunchText = (TextView) mListHead.findViewById(R.id.tv_punch);
        // Page 0's title is shown before any page change, and the indicator is reset to the new
        // count with position 0 selected.
        if (mBanner.size() > 0) {
            bannerName.setText(mBanner.getTitles().get(0));
            bannerTitle.setText(mBanner.getTitles().get(0));
        }
        bannerIndicator.setCount(mBanner.size(), 0);
        bannerName.setVisibility(View.VISIBLE);
        // 监听换图，更改导航圆点位置
        mLoopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String title = mBanner.getTitles().get(position);
                // INVISIBLE rather than GONE keeps the label's space, so the header does not shift
                // between pages with and without titles.
                if (title.isEmpty()) {
                    bannerName.setVisibility(View.INVISIBLE);
                } else {
                    bannerName.setVisibility(View.VISIBLE);
                    bannerName.setText(title);
                }
                bannerTitle.setVisibility(View.GONE);
                bannerTitle.setText(title);
                bannerIndicator.setSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is off while the pager is being dragged or settling, so a
                // horizontal swipe does not also refresh the list. It comes back on when scrolling
                // is idle.
                mListView.setPullRefreshEnable(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving the last banner lets the next init show it from the cache before the network
        // query returns.
        if (mBanner != null) { // 存储Banner广告数据
            ACacheTask cacheTask = new ACacheTask("banner" + UserHelper.getUserId(),
                    mBanner);
            mBannerDispatcher.addPutTask(cacheTask);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_channel, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The offset of 2 skips the rows placed before the channel items, this fragment's banner
        // header among them; a tap on the banner row or the footer opens no channel.
        if (position < 2 || position - 2 >= mListItems.size()) return;
        Channel channel = mListItems.get(position - 2);
        OnClickChannel.click(getContext(), channel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e(TAG, requestCode, resultCode + "");
    }

    @Override
    public void initDataList(final boolean isUpdate) {
        // Each full load starts at skip 0 and lists channels in the current user's "channels"
        // relation, newest createdAt first.
        mQuery.setSkip(0);
        mQuery.order("-createdAt");
        mQuery.addWhereRelatedTo("channels", new BmobPointer(UserHelper.getCurrentUser()));
        mQuery.findObjects(mContext, new FindListener<Channel>() {
            @Override
            public void onSuccess(List<Channel> list) {
                mCacheList = list;
                // The message code decides how the handler treats mCacheList: SUCCESS_UPDATE when
                // isUpdate is true, SUCCESS_NOT_UPDATE otherwise.
                if (isUpdate) {
                    // mCacheList carries the results to the UI handler.
                    mUiHandler.sendEmptyMessage(SUCCESS_UPDATE);
                } else {
                    mUiHandler.sendEmptyMessage(SUCCESS_NOT_UPDATE);
                }
            }

            @Override
            public void onError(int code, String msg) {
                L.e(TAG, "查询错误:" + msg);
                mUiHandler.sendEmptyMessage(ERROR);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The count of unloaded items is taken before the fetch. For example, with mCount 25 and
        // 20 items loaded, remaining is 5; if that is below LIMIT_COUNT, this fetch is the last
        // and loading is switched off after it.
        final int remaining = (mCount - mListItems.size());
        // Once every counted item is loaded, no query is sent; load-more is turned off and the
        // load state is refreshed.
        if (mCount == mListItems.size()) {
            mListView.setPullLoadEnable(false);
            refreshLoad();
        } else {
            mPageNum++;
            // The skip moves forward by whole pages: page 1 skips LIMIT_COUNT items, page 2 skips
            // twice that.
            mQuery.setSkip(KQuery.LIMIT_COUNT * mPageNum);
            mQuery.findObjects(getActivity(), new FindListener<Channel>() {
                @Override
                public void onSuccess(List<Channel> list) {
                    // An empty page sends no LOAD_MORE, so the list stays unchanged.
                    if (CollectionUtils.isNotNull(list)) {
                        mCacheList = list;
                        mUiHandler.sendEmptyMessage(LOAD_MORE);
                    }
                    if (remaining < KQuery.LIMIT_COUNT) {
                        mListView.setPullLoadEnable(false);
                        refreshLoad();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    BmobLog.i("查询错误:" + msg);
                    // After a failed page, further load-more is disabled until the list is loaded
                    // again.
                    mListView.setPullLoadEnable(false);
                    refreshLoad();
                }
            });
        }
    }
}
