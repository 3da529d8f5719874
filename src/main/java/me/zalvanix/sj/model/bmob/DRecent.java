/*
 * Record of a sent push: the payload json, the launching user and the target user, set through
 * setters only.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 已发送推送的记录
 */
public class DRecent extends BmobObject {

    private String json;
    private User launchUser;
    private User targetUser;

    public void setJson(String json) {
        this.json = json;
    }

    public void setLaunchUser(User launchUser) {
        this.launchUser = launchUser;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }
}
