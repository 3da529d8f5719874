/*
 * Renders feed posts as list rows and carries out the row actions that change a post on the Bmob
 * backend: liking, deleting, pinning and hiding. bindView inflates item_feed for rows that are not
 * recycled and attaches one shared listener per action button. ViewHolder.bindData then stores the
 * row's Feed or author User in each button's tag. Each listener reads that tag back, changes the
 * Feed, sends an update, and on success refreshes the list or removes the row. Which buttons
 * appear depends on whether the current user wrote the post and whether their type is
 * User.MANAGER.
 */
package me.zalvanix.sj.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.UpdateListener;

import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.simplemoji.EmojiconTextView;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.utils.TimeUtil;
import com.talvitra.klob.sdk.widget.DialogUtils;
import com.talvitra.klob.sdk.widget.klist.FootUpdate;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.business.FileManager;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.components.push.FeedPushManager;
import me.zalvanix.sj.listener.OnClickChat;
import me.zalvanix.sj.listener.OnClickFeed;
import me.zalvanix.sj.listener.OnClickRedBag;
import me.zalvanix.sj.listener.OnClickShare;
import me.zalvanix.sj.listener.OnClickUser;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.model.local.LoveInfo;
import me.zalvanix.sj.utils.CollectionUtils;
import me.zalvanix.sj.widget.content.ClickSmallImage;
import me.zalvanix.sj.widget.content.ContentArea;
import me.zalvanix.sj.widget.text.LinkifyUtil;

public class FeedAdapter extends BaseListAdapter<Feed> {
    public static final String TAG = "FeedAdapter";
    /**
     * Field initializers run after the BaseListAdapter constructor has returned, so this and the
     * listener fields below read mContext as that constructor left it.
     */
    ClickSmallImage onClickImage = new ClickSmallImage(mContext);

    public FeedAdapter(Context context, List<Feed> list) {
        super(context, list);
    }

    public FeedAdapter(Context context, List<Feed> list, FootUpdate.LoadMore load) {
        super(context, list, load);
    }

    OnClickUser mOnClickUser = new OnClickUser(mContext);
    /**
     * The cast requires the adapter's context to be an Activity; any other Context throws
     * ClassCastException when the adapter is constructed.
     */
    OnClickShare mOnClickShare = new OnClickShare((Activity) mContext);
    OnClickChat mOnClickChat = new OnClickChat(mContext);
    OnClickFeed mOnClickFeed = new OnClickFeed(mContext);
    /**
     * Deletes the tapped post after a confirm dialog, but only when the current user is its author
     * or a manager; for anyone else the tap does nothing.
     */
    View.OnClickListener onClickDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Feed feed = (Feed) v.getTag();
            if (feed != null) {
                if (UserHelper.isCurrentUser(mContext, feed.getAuthor()) || UserHelper.getCurrentUser().getType() == User.MANAGER) {
                    DialogUtils.showSelectDialog(mContext, "删除", "确定", "是", "否", new DialogUtils.ConfirmListener() {
                        @Override
                        public void onClick() {
                            // The post is marked deleted and saved through update rather than
                            // removed from the backend, so the record stays with its flag set.
                            feed.setIsDelete(true);
                            // File deletion and the save run on a new thread rather than inside
                            // the dialog callback.
                            new Thread() {
                                @Override
                                public void run() {
                                    // Posts without image names skip file deletion; the image URL
                                    // list is cleared in both cases, so the saved record points at
                                    // no pictures.
                                    if (feed.getImgNames() != null)
                                        FileManager.getInstance(mContext).delete(feed.getImgNames());
                                    feed.setImgUrls(new ArrayList<String>());
                                    feed.update(mContext, new UpdateListener() {
                                        @Override
                                        public void onSuccess() {
                                            // The row leaves the adapter only after the backend
                                            // accepts the update; on failure it stays, the error
                                            // is logged and a toast is shown.
                                            remove(feed);
                                        }

                                        @Override
                                        public void onFailure(int i, String s) {
                                            L.e(TAG, i, s);
                                            ShowToast("删除失败");
                                        }
                                    });
                                }
                            }.start();
                        }
                    }, null);
                }
            }
        }
    };
    int loveColor = mContext.getResources().getColor(R.color.love);
    int unloveColor = mContext.getResources().getColor(R.color.un_love);
    //置顶和取消置顶
    View.OnClickListener onClickTop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Feed feed = (Feed) v.getTag();
            // The flag is toggled on the local Feed before sending, and the success toast reads
            // the new value, so tapping an already pinned post shows the cancel message.
            feed.setIsTop(!feed.isTop());
            feed.update(mContext, new SimpleUpdateListener() {
                @Override
                public void onSuccess() {
                    if (feed.isTop()) {
                        ShowToast("置顶成功");
                    } else {
                        ShowToast("取消置顶");
                    }
                    // Redraws the rows so the pin marker and the pin button text set in bindData
                    // follow the new flag.
                    notifyDataSetChanged();
                }
            });

        }
    };
    //展示和隐藏
    View.OnClickListener onClickVisible = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Feed feed = (Feed) v.getTag();
            // Uses the same toggle-then-save pattern as pinning, applied to the visibility flag
            // behind the manager-only visible button.
            feed.setIsVisible(!feed.getIsVisible());
            feed.update(mContext, new SimpleUpdateListener() {
                @Override
                public void onSuccess() {
                    if (feed.getIsVisible()) {
                        ShowToast("展示成功");
                    } else {
                        ShowToast("隐藏成功");
                    }
                    notifyDataSetChanged();
                }
            });

        }
    };
    OnClickRedBag mClickRedBag = new OnClickRedBag(mContext);
    //点赞并加入收藏
    View.OnClickListener onClickLove = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Feed feed = (Feed) v.getTag();
            if (feed != null) {
                final User user = UserHelper.getCurrentUser();
                // Adds the current user to the post's lovers and copies the list size into the
                // love count, so the list and the count are sent in one update.
                feed.addLover(user);
                feed.setLove(feed.getLoveList().size());
                feed.update(mContext, new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        ((TextView) v).setText("" + feed.getLoveList().size());
                        // Records the post in the user's favorites relation; only after this
                        // second update succeeds is the cached LoveInfo rebuilt and the push sent.
                        user.setFavorites(new BmobRelation(feed));
                        user.update(mContext, new UpdateListener() {
                            @Override
                            public void onSuccess() {
                                ArrayList<String> loves = feed.getLoveList();
                                LoveInfo loveInfo = feed.getLoveInfo();
                                // When the lover list passes CollectionUtils.isNotNull, the text
                                // becomes its size and the color shows whether the current user's
                                // id is in it; for example, three lovers including this user give
                                // "3" in the love color. Otherwise LoveInfo keeps its previous
                                // values.
                                if (CollectionUtils.isNotNull(loves)) {
                                    loveInfo.loveText = loves.size() + "";
                                    if (loves.contains(UserHelper.getUserId())) {
                                        loveInfo.loveColor = loveColor;
                                    } else {
                                        loveInfo.loveColor = unloveColor;
                                    }
                                }
                                feed.setLoveInfo(loveInfo);
                                // The love notification goes out only after both the feed update
                                // and the user update have succeeded.
                                FeedPushManager.getInstance(mContext).pushLove(feed);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                L.e(TAG, i, s);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        L.e(TAG, i, s);
                    }
                });
            }
        }
    };

    /**
     * One loader instance is shared by every row's ContentArea.
     */
    private ImageLoadTool imageLoadTool = new ImageLoadTool();

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows get their views looked up and listeners attached once; a recycled row reuses
        // the ViewHolder stored in its tag, so listeners are never attached twice.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_feed, null);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.userLogo = (ImageView) convertView.findViewById(R.id.icon);
            holder.gender = (TextView) convertView.findViewById(R.id.gender);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.contentText = (EmojiconTextView) convertView.findViewById(R.id.content_text);
            holder.love = (TextView) convertView.findViewById(R.id.item_action_love);
            holder.share = (TextView) convertView.findViewById(R.id.item_action_share);
            holder.delete = (TextView) convertView.findViewById(R.id.item_action_trash);
            holder.comment = (TextView) convertView.findViewById(R.id.item_action_comment);
            holder.redBag = (TextView) convertView.findViewById(R.id.item_action_redbag);
            holder.top = (TextView) convertView.findViewById(R.id.item_action_top);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.topTag = (TextView) convertView.findViewById(R.id.item_action_tag_top);
            holder.chat = (TextView) convertView.findViewById(R.id.item_action_chat);
            holder.visible = (TextView) convertView.findViewById(R.id.item_action_visible);
            // ContentArea takes over the post body, with the feed click handler, the small-image
            // click handler and the shared image loader.
            holder.contentArea = new ContentArea(convertView, mOnClickFeed, onClickImage, imageLoadTool);
            holder.userName.setOnClickListener(mOnClickUser);
            holder.chat.setOnClickListener(mOnClickChat);
            holder.userLogo.setOnClickListener(mOnClickUser);
            holder.love.setOnClickListener(onClickLove);
            holder.delete.setOnClickListener(onClickDelete);
            holder.share.setOnClickListener(mOnClickShare);
            holder.top.setOnClickListener(onClickTop);
            holder.redBag.setOnClickListener(mClickRedBag);
            holder.visible.setOnClickListener(onClickVisible);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Feed entity = getItem(position);
        // Row data reaches the shared listeners only through the view tags set in bindData, so
        // this call is what tells each listener which post a tap belongs to.
        holder.bindData(entity);
        return convertView;
    }

    /**
     * Holds the item_feed views of one row so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView userName;
        public ImageView userLogo;
        public TextView gender;
        public TextView date;
        public EmojiconTextView contentText;
        public TextView love;
        public TextView share;
        private TextView delete;
        public TextView comment;
        public TextView redBag;
        public TextView top;
        public TextView location;
        public TextView topTag;
        public TextView chat;
        private TextView visible;

        public ContentArea contentArea;

        /**
         * Fills a row from one Feed and sets the tags the click listeners read. The author,
         * content and LoveInfo are dereferenced without checks, so each must be present.
         */
        public void bindData(Feed entity) {
            contentArea.setData(entity);
            final User user = entity.getAuthor();
            love.setTag(entity);
            share.setTag(entity);
            userLogo.setTag(user);
            userName.setTag(user);
            contentText.setTag(entity);
            // Gender 0 selects the male badge, 1 the female badge, and any other value the shared
            // badge; the badge text is the author's age.
            if (user.getGender() == 0) {
                gender.setBackgroundResource(R.drawable.bg_gender_male);
                gender.setCompoundDrawablesWithIntrinsicBounds(
                        MyApp.getInstance().getResources().getDrawable(R.drawable.icon_nearby_friend_gender_male), null, null, null);
            } else if (user.getGender() == 1) {
                gender.setBackgroundResource(R.drawable.bg_gender_female);
                gender.setCompoundDrawablesWithIntrinsicBounds(
                        MyApp.getInstance().getResources().getDrawable(
                                R.drawable.icon_nearby_friend_gender_female), null, null, null);
            } else {
                gender.setBackgroundResource(R.drawable.bg_gender_both);
                gender.setCompoundDrawablesWithIntrinsicBounds(
                        MyApp.getInstance().getResources().getDrawable(
                                R.drawable.icon_nearby_friend_gender_both), null, null, null);
            }
            gender.setText(String.format("%d", user.getAge()));
            ImageLoadTool.getInstance().loadAvatar(userLogo, user.getAvatar());
            userName.setText(user.getNick().trim());
            date.setText(TimeUtil.getThen(entity.getCreatedAt()).trim());
            String text = entity.getContent().trim();
            // Text longer than 220 characters is cut to its first 219 and followed by an ellipsis;
            // 220 characters or fewer are shown whole.
            if (text.length() > 220) {
                text = text.substring(0, 219) + "……";
            }
            if (TextUtils.isEmpty(text)) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.VISIBLE);
                // Newlines become <br> tags because Html.fromHtml would otherwise collapse them,
                // so the author's line breaks survive.
                contentText.setText(Html.fromHtml(text.trim().replace("\n", "<br>")));
            }
            LinkifyUtil.addLinks(contentText, 3);

            final LoveInfo loveInfo = entity.getLoveInfo();
            // Own posts show the delete button and hide chat; other posts show chat, tagged with
            // the author so the chat listener knows whom to open.
            if (loveInfo.isCurrentUser) {
                delete.setVisibility(View.VISIBLE);
                delete.setTag(entity);
                chat.setVisibility(View.GONE);
            } else {
                chat.setVisibility(View.VISIBLE);
                chat.setTag(user);
                delete.setVisibility(View.GONE);
            }
            // Comment count, love count and color, and location come precomputed in LoveInfo
            // rather than being derived here.
            comment.setText(loveInfo.comment);
            love.setText(loveInfo.loveText);
            love.setTextColor(loveInfo.loveColor);
            location.setText(loveInfo.locationText);
            location.setVisibility(loveInfo.locationVisibility);

            // Managers get delete on every post, plus the pin and visibility buttons. This block
            // runs after the author check, so it overrides the delete button that check hid. Only
            // this branch sets the visibility of top and visible.
            if (UserHelper.getCurrentUser().getType() == User.MANAGER) {
                delete.setVisibility(View.VISIBLE);
                delete.setTag(entity);
                top.setVisibility(View.VISIBLE);
                visible.setVisibility(View.VISIBLE);
                visible.setTag(entity);
                if (entity.getIsVisible().equals(true)) {
                    visible.setText("当前可见");
                } else {
                    visible.setText("当前隐藏");
                }

            }

            // The pin marker and the pin button text both follow isTop, so after a toggle and
            // notifyDataSetChanged they change together.
            if (entity.isTop()) {
                topTag.setVisibility(View.VISIBLE);
            } else {
                topTag.setVisibility(View.GONE);
            }
            top.setTag(entity);
            redBag.setTag(entity);
            if (entity.isTop()) {
                top.setText("取消置顶");
            } else {
                top.setText("置顶");
            }
        }
    }
}
