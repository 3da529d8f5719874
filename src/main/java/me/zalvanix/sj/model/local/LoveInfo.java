/*
 * Public fields are set and read directly; being Serializable lets the object be cached with its
 * feed.
 */
package me.zalvanix.sj.model.local;

import java.io.Serializable;

/**
 * 动态列表项底部的显示信息，随 Feed 一起缓存
 */
public class LoveInfo implements Serializable {
    public String loveText;
    public int loveColor;
    public boolean isCurrentUser;
    public String comment;
    public String locationText;
    public int locationVisibility;
}
