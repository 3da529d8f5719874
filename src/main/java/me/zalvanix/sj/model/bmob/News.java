/*
 * News item read from the server: title, type, a date string and a list of img strings, exposed
 * through getters only.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v3.BmobObject;

import java.util.List;

/**
 * 资讯
 */
public class News extends BmobObject {

    private String title;
    private String type;
    private String date;
    private List<String> imgs;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public List<String> getImgs() {
        return imgs;
    }
}
