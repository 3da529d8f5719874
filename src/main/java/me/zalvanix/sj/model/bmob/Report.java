/*
 * Holds a report of one user against another, tied to a feed and a message, as a Bmob object; it
 * exposes only setters, so it is filled in before being saved.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 举报
 */
public class Report extends BmobObject {

    private User reportUser;
    private User reportedUser;
    private Feed feed;
    private String msg;

    public void setReportUser(User reportUser) {
        this.reportUser = reportUser;
    }

    public void setReportedUser(User reportedUser) {
        this.reportedUser = reportedUser;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
