/*
 * Lists channels from the backend page by page, filters each page for the current user, and lets
 * the user follow or unfollow a channel from its row. initDataList and onLoadMore both query
 * through the shared mQuery created in onEnter, and they derive the skip from mPageNum.
 * preProcessData filters each result into mCacheList, which the base class receives through
 * mUiHandler messages. The row adapter reads a channel's love list to draw the follow tick, and
 * fav keeps that list and the relations on both the user and the channel in step.
 */
package me.zalvanix.sj.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.bmob.listener.SimpleGetListener;
import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v4.KQuery;

import com.bmob.utils.BmobLog;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.widget.klist.FootUpdate;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.adapter.BaseListAdapter;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.listener.OnClickChannel;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.utils.CollectionUtils;

public class ChannelAllFragment extends BaseListFragment<Channel> {

    @Override
    public void onEnter(Bundle data) {
        super.onEnter(data);
        // initDataList and onLoadMore add conditions and a skip to mQuery without creating it, so
        // it is built here once for the fragment.
        mQuery = new KQuery<Channel>();
    }

    @Override
    public void initViews() {
        super.initViews();
        hideBar();
    }

    @Override
    public void initAdapter() {
        // Passing this as the FootUpdate.LoadMore argument makes the fragment itself the receiver
        // of the adapter's load-more callbacks.
        mAdapter = new ChannelAdapter(getActivity(), mListItems, this);
    }

    @Override
    public void initDataList(final boolean isUpdate) {

        // One fixed objectId is left out of every result of this query, and rows come highest
        // "order" value first.
        mQuery.addWhereNotEqualTo("objectId", "I1wkliil");
        mQuery.order("-order");
        // The skip is the page size times mPageNum, so page 0 starts at the first row and page 2
        // starts after two full pages.
        mQuery.setSkip(KQuery.LIMIT_COUNT * mPageNum);
        mQuery.findObjects(getActivity(), new FindListener<Channel>() {

            @Override
            public void onSuccess(List<Channel> list) {
                L.e(TAG, list);
                // Filtering runs before the message is sent, so the handler only sees the trimmed
                // page.
                mCacheList = preProcessData(list);
                if (isUpdate) {
                    // Both messages read the list from mCacheList, so it must be set before the
                    // message is sent.
                    mUiHandler.sendEmptyMessage(SUCCESS_UPDATE);
                } else {
                    mUiHandler.sendEmptyMessage(SUCCESS_NOT_UPDATE);
                }
            }

            @Override
            public void onError(int code, String msg) {
                BmobLog.i("查询错误:" + msg);
                // A failed query only signals ERROR, and mCacheList keeps whatever it held before.
                mUiHandler.sendEmptyMessage(ERROR);
            }
        });

    }

    @Override
    public void onLoadMore() {
        // remaining counts the items on the server beyond those shown, measured before this page
        // arrives. It decides below whether this is the last page.
        final int remaining = mCount - mAdapter.getCount();
        // Another page is requested only while the server count is at least the shown count;
        // otherwise pull loading is switched off at once.
        if (mCount >= mAdapter.getCount()) {
            // mPageNum advances before the request, so the skip passes over every page already
            // loaded.
            mPageNum++;
            mQuery.setSkip(KQuery.LIMIT_COUNT * mPageNum);
            mQuery.findObjects(getActivity(), new FindListener<Channel>() {

                @Override
                public void onSuccess(List<Channel> list) {
                    // An empty page sends no LOAD_MORE, so the adapter keeps its items, but the
                    // remaining check below still runs.
                    if (CollectionUtils.isNotNull(list)) {
                        mCacheList = preProcessData(list);
                        mUiHandler.sendEmptyMessage(LOAD_MORE);
                    }
                    // For example, with mCount 25 and 20 rows shown, remaining is 5, so if
                    // LIMIT_COUNT is larger than 5 this page counts as the last one and pull
                    // loading is turned off after it.
                    if (remaining < KQuery.LIMIT_COUNT) {
                        // 剩余不足一页，不再加载更多
                        mListView.setPullLoadEnable(false);
                        refreshLoad();
                    }

                }

                @Override
                public void onError(int code, String msg) {
                    BmobLog.i("查询错误:" + msg);
                    // After a failed page, pull loading is turned off, so no further page is
                    // requested through it.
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
        // The adapter view's position runs one ahead of mListItems, so position 1 maps to the
        // first channel.
        Channel channel = mListItems.get(position - 1);
        OnClickChannel.click(getContext(), channel);
    }

    /**
     * Fragment数据返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e(TAG, requestCode, resultCode + "");

    }

    class OnFavClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the Channel that bindView sets on this button at every bind, so it names
            // the channel the row currently shows.
            Channel channel = (Channel) v.getTag();
            fav(channel, v);
        }
    }

    /**
     * 收藏或取消收藏电台
     * 
     * @param channel
     * @param view
     */
    public void fav(final Channel channel, final View view) {
        // The tick reflects the local love list, so the button state flips before the server
        // replies. If the user side fails to save, the tick is put back.
        if (CollectionUtils.isNotNull(channel.getLoveList()) && channel.getLoveList().contains(UserHelper.getUserId())) {
            // Unfollow path: the current user is fetched through getRealTime and its link is
            // removed first, and only after that save succeeds is the channel's side fetched and
            // changed.
            view.setSelected(false);
            // 现在是已经关注了
            User currentUser = UserHelper.getCurrentUser();
            currentUser.addListener(new SimpleGetListener<User>() {

                @Override
                public void onSuccess(final User u) {
                    BmobRelation relation = new BmobRelation();

                    // Setting a relation that only removes this channel makes the user's update
                    // drop that one link and leave the user's other channels in place.
                    relation.remove(channel);
                    u.setChannels(relation);
                    // 取消某个关注
                    u.update(mContext, new SimpleUpdateListener() {

                        @Override
                        public void onSuccess() {
                            // 用户一侧已取消关注，再从电台一侧移除该用户
                            channel.addListener(new SimpleGetListener<Channel>() {

                                @Override
                                public void onSuccess(final Channel c) {
                                    // 当前进来的是被查出来的Channel
                                    c.removeLover(u);
                                    // Both copies lose the user, because c is the fetched object
                                    // that gets saved, while channel is the object in mListItems
                                    // whose love list bindView reads; without this line the redraw
                                    // would still show the tick.
                                    channel.removeLover(u);

                                    BmobRelation relation = new BmobRelation();
                                    relation.remove(u);
                                    c.setUsers(relation);
                                    c.update(mContext, new SimpleUpdateListener() {
                                        @Override
                                        public void onSuccess() {
                                            view.setSelected(false);
                                            mAdapter.notifyDataSetChanged();
                                            // Setting CHANGE_FEED as the activity result lets a
                                            // caller that checks for it, as
                                            // ChannelHomeFragment.onActivityResult does, refresh
                                            // the followed list.
                                            getContext().setResult(ChannelHomeFragment.CHANGE_FEED);
                                            ShowToast("取消收藏成功");
                                        }
                                    });
                                }
                            }).getRealTime();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // The user update failed, so the tick goes back to followed, and the
                            // channel side was never touched.
                            view.setSelected(true);
                            ShowToast("取消收藏失败");
                        }
                    });
                }
            }).getRealTime();

        } else {
            view.setSelected(true);
            // 现在是没有关注
            final User user = UserHelper.getCurrentUser();
            // A BmobRelation built from one channel adds just that link to the user's channels
            // when saved.
            user.setChannels(new BmobRelation(channel));
            user.update(mContext, new SimpleUpdateListener() {
                @Override
                public void onSuccess() {
                    // The local channel gains the lover before its own save, so the tick drawn by
                    // the following notify is already right.
                    channel.addLover(user);
                    channel.setUsers(new BmobRelation(user));
                    channel.update(ChannelAllFragment.this.mContext, new SimpleUpdateListener() {
                        @Override
                        public void onSuccess() {
                            view.setSelected(true);
                            mAdapter.notifyDataSetChanged();
                            getContext().setResult(ChannelHomeFragment.CHANGE_FEED);
                            ShowToast("收藏成功");
                        }
                    });

                }

                @Override
                public void onFailure(int code, String msg) {
                    // The channel is saved only after the user update succeeds, so a failure here
                    // leaves both sides unchanged and only the tick is reverted.
                    view.setSelected(false);
                    ShowToast("收藏失败");
                }
            });

        }
    }

    /**
     * 预处理方式
     * 
     * @param entityList
     * @return
     */
    public List<Channel> preProcessData(List<Channel> entityList) {
        // 非管理员不显示该电台
        if (!UserHelper.getCurrentUser().isManager()) {
            // The new Channel carries only an objectId, so List.remove drops the matching channel
            // only if Channel equality compares objectId; note that this changes the caller's list
            // itself.
            Channel channel = new Channel();
            channel.setObjectId("87e5b6362f");
            entityList.remove(channel);
        }

        // Removals go to a copy while the loop walks entityList, which avoids a
        // ConcurrentModificationException from removing during iteration.
        List<Channel> tempList = new ArrayList<>(entityList);

        User user = UserHelper.getCurrentUser();
        int currentGender = user.getGender();

        // 按电台的性别字段与当前用户性别过滤
        for (Channel channel : entityList) {
            int sexField = channel.getSexField();
            // Gender 0 hides channels with the female field and gender 1 hides those with the male
            // field, while any other gender or sex field keeps the channel; for example, a user
            // with gender 1 still sees female-field channels.
            if (sexField == Channel.SEX_FIELD_FEMALE && currentGender == 0) {
                tempList.remove(channel);
                continue;
            }
            if (sexField == Channel.SEX_FIELD_MALE && currentGender == 1) {
                tempList.remove(channel);
                continue;
            }
        }

        L.e(TAG, tempList);
        return tempList;

    }

    // 传入数据处理后的
    public class ChannelAdapter extends BaseListAdapter<Channel> {

        public ChannelAdapter(Context context, List<Channel> list) {
            super(context, list);
        }

        public ChannelAdapter(Context mContext, List<Channel> list, FootUpdate.LoadMore loadMore) {
            super(mContext, list, loadMore);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {

            me.zalvanix.sj.adapter.ChannelAdapter.ViewHolder viewHolder = null;
            if (convertView == null) {
                // A row is inflated and given a new OnFavClickListener only when no recycled view
                // is passed in; a recycled row keeps its listener and gets its holder back from
                // the tag.
                convertView = mInflater.inflate(R.layout.item_channel, null);
                viewHolder = new me.zalvanix.sj.adapter.ChannelAdapter.ViewHolder(convertView);
                viewHolder.fav.setOnClickListener(new OnFavClickListener());
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (me.zalvanix.sj.adapter.ChannelAdapter.ViewHolder) convertView.getTag();
            }

            Channel entity = mDataList.get(position);
            viewHolder.bindData(mContext, entity);

            // 是否收藏电台的色彩判断
            viewHolder.fav.setVisibility(View.VISIBLE);
            // Tag and selected state are reset at every bind because a recycled row may have shown
            // another channel; the tick is on only when the love list holds the current user's id.
            viewHolder.fav.setTag(entity);
            viewHolder.fav.setSelected(CollectionUtils.isNotNull(entity.getLoveList())
                    && entity.getLoveList().contains(UserHelper.getUserId()));
            // 如果不在，则不选中
            return convertView;
        }
    }

}
