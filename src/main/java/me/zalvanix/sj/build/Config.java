package me.zalvanix.sj.build;

import me.zalvanix.sj.Controller;

public class Config {
	/**
	 * Not final, unlike the keys below, so it can be reassigned at run time.
	 */
	public static String applicationId = "YOUR_APPLICATION_ID";

	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	public static final String WEIXIN_GRANT_TYPE = "authorization_code";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * Redirect URL and scope go with the Weibo key above and must match the app's registration.
	 */
	public static final String WEIBO_REDIRECT_URL
        = "https://api.weibo.com/oauth2/default.html";
	public static final String WEIBO_SCOPE =
        "email,direct_messages_read,direct_messages_write,"
        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
        + "follow_app_official_microblog," + "invitation_write";
    /**
     * Copied once when this class initialises; later changes to Controller.WEB_SITE are not seen
     * here.
     */
    public static String WEB_SITE = Controller.WEB_SITE;

}
