package me.zalvanix.sj.components.push;

public interface FeedPushConstant {

    /**
     * 消息类型：type1
     */
    int TYPE_FEED = 1; // 动态
    int TYPE_USER = 2; // 关注消息

    /**
     * 消息类型：type2
     */
    int TYPE_COMMENT = 2; // 评论
    int TYPE_LOVE = 1;// 赞
    int TYPE_SHARE = 3; // 分享
    int TYPE_OFFLINE = 2; // 线下
    int TYPE_REDBAG = 4; // 打赏

    int TYPE_FOLLOW = 1; // 关注

    int INVITATION_NOTICE_SUCCESS = 1; // 邀请成功的通知

    int ADV_NOTICE = 4; // 红包公告

    int INVITATION_NOTICE = 5; // 邀请成功的红包公告
}
