/*
 * Record for a crash report with setters only: the full text, info, title, summary and the related
 * user are filled in, and nothing is read back here.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 崩溃记录
 */
public class Crash extends BmobObject {

    private String all;
    private String info;
    private String title;
    private String summary;
    private User user;

    public void setAll(String all) {
        this.all = all;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
