/*
 * Holds app-wide constants. The share link prefix, share icon URL and share text are all built
 * from WEB_SITE, so changing it changes every share URL. The contact fields and the invitation
 * reward are kept alongside them.
 */
package me.zalvanix.sj;

/**
 * 应用常量（占位值，发布前替换）
 */
public class Controller {

    public static final String WEB_SITE = "http://apphost.example/";
    public static final String SHARE_PRE = WEB_SITE + "feed/";
    public static final String SHARE_IC_URL = WEB_SITE + "ic_share.png";
    public static final String SHARE_WORDS = "我在用社交，一起来吧！下载地址：" + WEB_SITE;

    public static final String QQ = "YOUR_QQ";
    public static final String QQ_GROUP = "YOUR_QQ_GROUP";
    public static final String EMAIL = "YOUR_EMAIL";

    /**
     * 邀请成功后邀请者和被邀请者各得的积分
     */
    public static final int INVITATION_EXP = 10;
}
