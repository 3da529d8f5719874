/*
 * Shows the feed list for one channel and lets the current user favourite or unfavourite that
 * channel. onEnter reads the Channel from the arguments and works out the starting isFav. init
 * then narrows the inherited mQuery to this channel before the base class initialises, and
 * initViews builds the add button and the top bar favourite button. Favouriting and unfavouriting
 * run as chained Bmob updates: the User's channels relation first, then the Channel's lover list
 * and users relation. isFav, mChannel and mImageButton are shared between the top bar, the action
 * sheet and those callbacks.
 */
package me.zalvanix.sj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.bmob.listener.SimpleGetListener;
import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.datatype.BmobRelation;

import com.talvitra.klob.sdk.widget.ActionSheet;
import com.talvitra.klob.sdk.widget.OverridePendingUtil;
import com.talvitra.klob.sdk.widget.TopBar;
import com.melnykov.fab.FloatingActionButton;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.FeedAddActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.utils.CollectionUtils;
import me.zalvanix.sj.utils.L;

/**
 * Feed screen for a single channel, with a favourite toggle in the top bar and in the action
 * sheet.
 */
public class FeedFragment extends BaseFeedFragment {
    private FloatingActionButton mActionButton;
    /**
     * Channel passed in under the "channel" key; a fresh server copy replaces it during
     * unfavouriting.
     */
    private Channel mChannel;
    /**
     * True when the current user's id is in the channel's love list; it drives the top bar
     * button's selected state and the action sheet label.
     */
    boolean isFav;

    /**
     * Right-hand top bar button; it is only valid after initTopBarForBoth has run in initViews.
     */
    ImageButton mImageButton;

    @Override
    public void onEnter(Bundle data) {
        // The cache key and isFav are only set when the arguments carry a channel; otherwise
        // mChannel stays null and initViews closes the screen.
        super.onEnter(data);
        if (data != null && data.containsKey("channel")) {
            mChannel = (Channel) data.getSerializable("channel");
            setCacheKey(mChannel.getObjectId());
            // Only a present love list that contains the user's id counts as a favourite, so a
            // missing list means not favourited.
            isFav = CollectionUtils.isNotNull(mChannel.getLoveList()) && mChannel
                    .getLoveList().contains(UserHelper.getUserId());
        }
    }

    @Override
    public void init() {
        // One fixed channel id skips the relation filter and lists feeds by newest only, while
        // every other channel shows only feeds linked through its "feeds" relation, with isTop
        // feeds first.
        if (!mChannel.getObjectId().equals("87e5b6362f")) {
            // 根据关联关系来获取频道的动态数据
            mQuery.addWhereRelatedTo("feeds", new BmobPointer(mChannel));
            mQuery.order("-isTop,-createdAt");
        } else {
            mQuery.order("-createdAt");
        }
        // Runs after the constraints are set, so the base initialisation already sees the narrowed
        // and ordered mQuery.
        super.init();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Leaves the screen before any view code reads the channel title or id.
        if (mChannel == null) {
            getContext().onBackPressed();
            return;
        }
        mActionButton = (FloatingActionButton) findViewById(R.id.floatButton);
        mActionButton.setVisibility(View.VISIBLE);
        // 监听ListView的滚动
        mActionButton.attachToListView(mListView);
        mActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedAddActivity.class);
                // Passes the same argument bundle on to the add screen.
                intent.putExtras(data);
                // REQUEST_CODE_ADD_NEW_FEED is matched in onActivityResult to reload the list.
                startActivityForResult(intent, REQUEST_CODE_ADD_NEW_FEED);
                OverridePendingUtil.in(getContext());
            }
        });
        initTopBarForBoth(mChannel.getTitle(), R.drawable.ic_action_fav,
                new TopBar.onRightImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        // fav() flips isFav before its requests start, so the selection set just
                        // after it shows the new state at once instead of waiting for the server.
                        fav();
                        if (isFav) {
                            mImageButton.setSelected(true);
                        } else {
                            mImageButton.setSelected(false);
                        }
                    }
                });


        // Taken only after initTopBarForBoth, because that call creates the top bar button.
        mImageButton = getTopBar().getRightImageButton();

        if (isFav) {
            mImageButton.setSelected(true);
        } else {
            mImageButton.setSelected(false);
        }
        showBar();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result code for this request, including a cancelled add.
        if (requestCode == REQUEST_CODE_ADD_NEW_FEED) {
            onRefresh();
        }
    }

    @Override
    public void showActionSheet() {
        super.showActionSheet();
        // Each branch adds one extra button, so onOtherButtonClick only ever gets index 0, and its
        // label depends on the current isFav.
        if (isFav) {
            sheet = ActionSheet.createBuilder(getContext(), getChildFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("取消收藏")
                    .setCancelableOnTouchOutside(true).setListener(this).show();
        } else {
            sheet = ActionSheet.createBuilder(getContext(), getChildFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("收藏频道")
                    .setCancelableOnTouchOutside(true).setListener(this).show();
        }
    }

    /**
     * Toggles the favourite. Adding saves the User's channels relation, then adds the user to the
     * Channel's lover list and users relation. Removing does the same steps in reverse, using
     * server copies of both objects.
     */
    public void fav() {
        if (!isFav) {
            // Set before the request, so a second tap while it is running takes the remove branch.
            isFav = true;

            final User user = UserHelper.getCurrentUser();

            // 关联关系更新
            user.setChannels(new BmobRelation(mChannel));
            user.update(mContext, new SimpleUpdateListener() {
                @Override
                public void onSuccess() {
                    isFav = true;
                    mImageButton.setSelected(true);

                    mChannel.addLover(user);
                    mChannel.setUsers(new BmobRelation(user));
                    // The channel side is saved only after the user side succeeds, so both
                    // relations are changed in a fixed order.
                    mChannel.update(mContext, new SimpleUpdateListener() {
                        @Override
                        public void onSuccess() {
                            // CHANGE_FEED tells the calling screen that the favourite state
                            // changed.
                            getContext().setResult(ChannelHomeFragment.CHANGE_FEED);
                            ShowToast("收藏成功");
                        }
                    });
                }
            });
        } else {
            isFav = false;
            // 数据库更新
            final User user = UserHelper.getCurrentUser();
            // Works on the User passed to onSuccess rather than the local one from UserHelper.
            user.addListener(new SimpleGetListener<User>() {
                @Override
                public void onSuccess(final User currentUser) {
                    // An empty relation with one remove() call unlinks only this channel from the
                    // user's channels.
                    BmobRelation relation = new BmobRelation();
                    relation.remove(mChannel);
                    currentUser.setChannels(relation);
                    L.e(TAG, currentUser);
                    currentUser.update(mContext, new SimpleUpdateListener() {
                        @Override
                        public void onSuccess() {
                            isFav = false;
                            mImageButton.setSelected(false);
                            // 请求字段数据列表
                            mChannel.addListener(new SimpleGetListener<Channel>() {
                                @Override
                                public void onSuccess(final Channel channel) {
                                    L.e(TAG, channel);
                                    mChannel = channel;
                                    mChannel.removeLover(currentUser);
                                    BmobRelation relation = new BmobRelation();
                                    relation.remove(currentUser);
                                    mChannel.setUsers(relation);
                                    mChannel.update(mContext, new SimpleUpdateListener() {
                                        @Override
                                        public void onSuccess() {
                                            getContext().setResult(ChannelHomeFragment.CHANGE_FEED);
                                            ShowToast("取消收藏成功");
                                        }
                                    });
                                }
                            }).getRealTime();
                        }
                    });
                }

            }).getRealTime();
        }

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Same server steps as fav(); isFav and the top bar button follow once the user side is saved.
        switch (index) {
            // Index 0 is the only extra button that showActionSheet adds.
            case 0:
                if (!isFav) {
                    // 关联关系更新
                    final User user = UserHelper.getCurrentUser();
                    user.setChannels(new BmobRelation(mChannel));
                    user.update(mContext, new SimpleUpdateListener() {
                        @Override
                        public void onSuccess() {
                            // In this path isFav only changes after the user update succeeds,
                            // unlike fav(), which flips it first.
                            isFav = true;
                            mImageButton.setSelected(true);
                            mChannel.addLover(user);
                            mChannel.setUsers(new BmobRelation(user));
                            mChannel.update(mContext, new SimpleUpdateListener() {
                                @Override
                                public void onSuccess() {
                                    getContext().setResult(ChannelHomeFragment.CHANGE_FEED);
                                    ShowToast("收藏成功");
                                }
                            });
                        }
                    });
                } else {
                    // 数据库更新
                    final User user = UserHelper.getCurrentUser();
                    user.addListener(new SimpleGetListener<User>() {
                        @Override
                        public void onSuccess(final User currentUser) {
                            BmobRelation relation = new BmobRelation();
                            relation.remove(mChannel);
                            currentUser.setChannels(relation);
                            L.e(TAG, currentUser);
                            currentUser.update(mContext, new SimpleUpdateListener() {
                                @Override
                                public void onSuccess() {
                                    isFav = false;
                                    mImageButton.setSelected(false);
                                    // 请求字段数据列表
                                    mChannel.addListener(new SimpleGetListener<Channel>() {
                                        @Override
                                        public void onSuccess(final Channel channel) {
                                            L.e(TAG, channel);
                                            // As in fav(), the fetched channel replaces mChannel
                                            // before the lover and users relation are removed.
                                            mChannel = channel;
                                            mChannel.removeLover(currentUser);
                                            BmobRelation relation = new BmobRelation();
                                            relation.remove(currentUser);
                                            mChannel.setUsers(relation);
                                            mChannel.update(mContext, new SimpleUpdateListener() {
                                                @Override
                                                public void onSuccess() {
                                                    getContext().setResult(ChannelHomeFragment.CHANGE_FEED);
                                                    ShowToast("取消收藏成功");
                                                }
                                            });
                                        }
                                    }).getRealTime();
                                }
                            });
                        }

                    }).getRealTime();
                }
                break;
        }
    }

}
