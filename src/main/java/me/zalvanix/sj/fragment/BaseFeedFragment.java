/*
 * Feed list screen built on BaseListFragment. initDataList first loads the app Setting, then
 * queries Feed rows filtered by visibility, deletion and review flags with the author included,
 * and posts the result to mUiHandler, which calls fresh. fresh and loadMore run dataProcess on
 * each page before it is shown, attaching a LoveInfo with like count, like color, ownership and
 * location text to every Feed. onLoadMore pages forward by LIMIT_COUNT until mListItems reaches
 * mCount. Opening a feed starts FeedCommentActivity for a result, and an OK result from it
 * triggers a full refresh.
 */
package me.zalvanix.sj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.bmob.listener.SimpleGetListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v4.KQuery;

import com.bmob.utils.BmobLog;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.widget.OverridePendingUtil;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.FeedCommentActivity;
import me.zalvanix.sj.adapter.FeedAdapter;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.Setting;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.model.local.LoveInfo;
import me.zalvanix.sj.utils.CollectionUtils;

public class BaseFeedFragment extends BaseListFragment<Feed> {
    public static final int REQUEST_CODE_DELETE_FEED = 0x64;
    public static final int REQUEST_CODE_ADD_NEW_FEED = 0x65;
    /**
     * Resolved in onActivityCreated; dataProcess copies them into each LoveInfo, so they are still
     * 0 if it runs before that.
     */
    int loveColor;
    int unLoveColor;

    @Override
    public void initAdapter() {
        // The adapter is built over the shared mListItems, and later changes reach it through
        // setList.
        mAdapter = new FeedAdapter(getActivity(),mListItems,this);
    }

    @Override
    public void initViews() {
        super.initViews();
        hideBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code leads to a full reload only with RESULT_OK; any other code or result
        // is ignored.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_DELETE_FEED || requestCode == REQUEST_CODE_ADD_NEW_FEED)){
            onRefresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loveColor = mContext.getResources().getColor(R.color.love);
        unLoveColor = mContext.getResources().getColor(R.color.un_love);

    }

    @Override
    public void initDataList(final boolean isUpdate) {
        MyApp.getSetting().getData(new SimpleGetListener<Setting>() {
            @Override
            public void onSuccess(Setting obj) {
                super.onSuccess(obj);
                // The visibility filter applies only when the setting has getEnableSex false and
                // the current user is not a MANAGER; otherwise hidden feeds are returned too.
                if (!obj.getEnableSex() && !(UserHelper.getCurrentUser().getType() == User.MANAGER) ) {
                    mQuery.addWhereEqualTo("isVisible", new Boolean(true));
                }

                // Every query keeps only feeds not deleted and passed review, and includes author
                // so dataProcess can compare it with the current user.
                mQuery.addWhereEqualTo("isDelete", new Boolean(false));
                mQuery.addWhereEqualTo("isPass", new Boolean(true));
                mQuery.include("author");
                // A reload always restarts at the first page; onRefresh has already set mPageNum
                // to 0, so onLoadMore continues paging from here.
                mQuery.setSkip(0);
                mQuery.findObjects(getActivity(), new FindListener<Feed>() {
                    @Override
                    public void onSuccess(List<Feed> list) {
                        L.d(TAG,list);
                        // The page goes through mCacheList because the handler message carries no
                        // data; the handler passes mCacheList on to fresh.
                        mCacheList = list;
                        if (isUpdate) {
                            mUiHandler.sendEmptyMessage(SUCCESS_UPDATE);
                        } else {
                            mUiHandler.sendEmptyMessage(SUCCESS_NOT_UPDATE);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        BmobLog.i("查询错误:" + msg);
                        // The base handler turns ERROR into a paging reset, a stopped refresh and
                        // a network toast.
                        mUiHandler.sendEmptyMessage(ERROR);
                    }
                });
            }
        });
    }

    @Override
    public void loadMore() {
        // Like data is computed before the 200 check, so a page that arrives at the cap is
        // processed but not appended. Example: with 200 items loaded, load-more is switched off
        // and only the pull-refresh indicator is stopped.
        dataProcess(mCacheList);
        if (mListItems.size() >= 200) {
            mListView.setPullLoadEnable(false);
            refreshPull();
        } else {
            mListItems.addAll(mCacheList);
            mAdapter.setList(mListItems);
            refreshLoad();
        }
    }
    @Override
    public void fresh(boolean isUpdate, List<Feed> list) {
        dataProcess(list);
        if (CollectionUtils.isNotNull(list)) {
            if (isUpdate) {
                mListItems.clear();
            }
            mListItems.addAll(list);
            mAdapter.setList(mListItems);
            if (list.size() < KQuery.LIMIT_COUNT) {
                refreshLoad();
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        } else {
            L.i("查询成功:无返回值");
            if (isUpdate && mListItems != null) {
                mListItems.clear();
                mAdapter.setList(mListItems);
            }
            refreshLoad();
        }
        refreshPull();
    }

    /**
     * Works in place: each Feed gets a new LoveInfo through setLoveInfo, and list must be
     * non-null. Example: a love list of three ids that includes the current user's id gives
     * loveText "3" and loveColor; a love list that CollectionUtils.isNotNull rejects gives
     * unLoveColor and a fixed prompt text.
     */
    public void dataProcess(List<Feed> list) {
        User currentUser = UserHelper.getCurrentUser();
        for (int i = 0; i < list.size(); i++) {
            Feed feed = list.get(i);
            User user = feed.getAuthor();
            ArrayList<String> loves = feed.getLoveList();
            LoveInfo info = new LoveInfo();
            if(CollectionUtils.isNotNull(loves)) {
                info.loveText = ""+loves.size();
                if (loves.contains(UserHelper.getUserId())) {
                    info.loveColor = loveColor;
                } else {
                    info.loveColor = unLoveColor;
                }
            }else{
                info.loveColor = unLoveColor;
                info.loveText = "求赞";
            }
            // Ownership is checked against the user read once before the loop, so every feed in
            // the page is compared with the same user.
            info.isCurrentUser = UserHelper.isCurrentUser(currentUser,user);
            info.comment = ""+feed.getComment();
            // Location text is built only for a non-empty location; otherwise locationText is left
            // unset and the row hides it with GONE.
            if(!TextUtils.isEmpty(feed.getLocation())){
                info.locationText = "我在 "+feed.getLocation();
                info.locationVisibility = View.VISIBLE;
            }else{
                info.locationVisibility = View.GONE;
            }
            list.get(i).setLoveInfo(info);
        }
    }

    @Override
    public void onLoadMore() {
        int remaining = mCount - mListItems.size();
        //加载更多
        if (mCount != mListItems.size()) {
            // Example: mPageNum goes from 0 to 1, so skip becomes LIMIT_COUNT and the second page
            // is fetched.
            mPageNum++;
            mQuery.setSkip(KQuery.LIMIT_COUNT * mPageNum);
            mQuery.findObjects(getActivity(), new FindListener<Feed>() {

                @Override
                public void onSuccess(List<Feed> list) {
                    if (CollectionUtils.isNotNull(list)) {
                        mCacheList = list;
                        // For LOAD_MORE the handler calls loadMore, which appends
                        // mCacheList on the UI thread.
                        mUiHandler.sendEmptyMessage(LOAD_MORE);
                    }
                    // remaining is taken before the request is sent, so it compares the count
                    // against one page as it stood then, not after this page is added.
                    if (remaining < KQuery.LIMIT_COUNT) {
                        mListView.setPullLoadEnable(false);
                        refreshLoad();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    BmobLog.i("查询错误:" + msg);
                    // A failed page switches load-more off and stops its spinner.
                    mListView.setPullLoadEnable(false);
                    refreshLoad();
                }
            });
        } else {
            mListView.setPullLoadEnable(false);
            refreshLoad();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FeedCommentActivity.class);
        Bundle bundle = new Bundle();
        // position is shifted down by one, so the row at position 1 opens mListItems.get(0); the
        // Feed travels as a Serializable extra under the key feed.
        bundle.putSerializable("feed",mListItems.get(position-1));
        intent.putExtras(bundle);
        // Uses the delete request code, so an OK result from the comment screen reloads the list.
        startActivityForResult(intent, REQUEST_CODE_DELETE_FEED);
        OverridePendingUtil.in(getContext());
    }



}
