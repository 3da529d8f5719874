/*
 * Bmob data object for one comment, holding the writing user and the text. It is Serializable, so
 * it can go into an Intent or a Bundle.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v4.KObject;

import java.io.Serializable;

/**
 * 动态的评论，经 Feed 的 comments 关联
 */
public class Comment extends KObject implements Serializable {

    private User user;
    private String content;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
