package me.zalvanix.sj.components.push;

import android.content.Context;

import cn.bmob.listener.SimpleFindListener;
import cn.bmob.v3.BmobQuery;

import java.util.List;

import me.zalvanix.sj.Controller;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Comment;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.QUser;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.model.local.DMessage;
import me.zalvanix.sj.utils.CollectionUtils;

public class FeedPushManager extends PushManager {
    private static FeedPushManager mInstance;

    private FeedPushManager(Context context) {
        super(context);
    }

    public static synchronized FeedPushManager getInstance(Context context) {
        if (mInstance == null || !isActive()) {
            mInstance = new FeedPushManager(context);
            mInstance.addListener(mInstance);
        }
        return mInstance;
    }

    public synchronized void pushComment(Feed feed, Comment comment) {
        if (UserHelper.isCurrentUser(mContext, feed.getAuthor()))
            return;

        DMessage dMessage = new DMessage(feed.getAuthor());
        dMessage.setObjectId(feed.getObjectId());
        dMessage.setType1(FeedPushConstant.TYPE_FEED);
        dMessage.setType2(FeedPushConstant.TYPE_COMMENT);
        dMessage.setMsg1("您的动态被" + UserHelper.getCurrentUser().getNick() + "评论");
        dMessage.setMsg2(comment.getContent());
        push(dMessage);
    }

    public synchronized void pushLove(Feed feed) {
        if (UserHelper.isCurrentUser(mContext, feed.getAuthor()))
            return;

        DMessage dMessage = new DMessage(feed.getAuthor());
        dMessage.setObjectId(feed.getObjectId());
        dMessage.setType1(FeedPushConstant.TYPE_FEED);
        dMessage.setType2(FeedPushConstant.TYPE_LOVE);
        dMessage.setMsg1("您的动态被" + UserHelper.getCurrentUser().getNick() + "点赞");
        push(dMessage);
    }

    public synchronized void pushRedBag(Feed feed, int exp) {
        if (UserHelper.isCurrentUser(mContext, feed.getAuthor()))
            return;
        DMessage dMessage = new DMessage(feed.getAuthor());
        dMessage.setObjectId(feed.getObjectId());
        dMessage.setType1(FeedPushConstant.TYPE_FEED);
        dMessage.setType2(FeedPushConstant.TYPE_REDBAG);
        dMessage.setMsg1(UserHelper.getCurrentUser().getNick() + "在动态打赏你" + exp + "积分");
        dMessage.setArg2(exp + "");
        push(dMessage);// 打赏积分在推送成功后减去
    }

    public synchronized void pushFollow(User targetUser) {
        if (UserHelper.isCurrentUser(mContext, targetUser))
            return;

        DMessage dMessage = new DMessage(targetUser);
        dMessage.setType1(FeedPushConstant.TYPE_USER);
        dMessage.setType2(FeedPushConstant.TYPE_FOLLOW);
        dMessage.setMsg1("您被" + UserHelper.getCurrentUser().getNick() + "关注");
        push(dMessage);
    }

    public synchronized void pushInvitation(User targetUser) {
        if (UserHelper.isCurrentUser(mContext, targetUser))
            return;

        DMessage dMessage = new DMessage(targetUser);
        dMessage.setType1(FeedPushConstant.INVITATION_NOTICE);
        dMessage.setType2(FeedPushConstant.TYPE_FOLLOW);
        dMessage.setMsg1("您邀请" + UserHelper.getCurrentUser().getNick() + "成功,获得"
                + Controller.INVITATION_EXP + "积分");
        push(dMessage);
    }

    /**
     * 通过邀请码邀请
     */
    public synchronized void pushInvitationByCode(String code) {
        final DMessage dMessage = new DMessage();
        dMessage.setType1(FeedPushConstant.INVITATION_NOTICE);
        dMessage.setType2(FeedPushConstant.TYPE_FOLLOW);
        dMessage.setMsg1("您邀请" + UserHelper.getCurrentUser().getNick() + "成功,获得"
                + Controller.INVITATION_EXP + "积分");
        // 发给邀请码的主人
        BmobQuery<QUser> query = new BmobQuery<QUser>();
        query.addWhereEqualTo("invitationCode", Integer.valueOf(code));
        query.findObjects(mContext, new SimpleFindListener<QUser>() {
            @Override
            public void onSuccess(List<QUser> list) {
                if (CollectionUtils.isNotNull(list)) {
                    dMessage.setTargetUserObjectId(list.get(0).getUser().getObjectId());
                    push(dMessage);
                }
            }
        });
    }

}
