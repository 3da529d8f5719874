/*
 * Record for user feedback: the text, a phoneOrqq contact, an int type and an interview flag. The
 * fields are only set here, never read.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 意见反馈
 */
public class Feedback extends BmobObject {

    private String content;
    private String phoneOrqq;
    private int type;
    private boolean interview;

    public void setContent(String content) {
        this.content = content;
    }

    public void setPhoneOrqq(String phoneOrqq) {
        this.phoneOrqq = phoneOrqq;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setInterview(boolean interview) {
        this.interview = interview;
    }
}
