/*
 * Server record for the home banner. It has three parallel lists, and index i of urls, links and
 * titles describe the same page.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告，urls、links、titles 按页一一对应，取 version 最大的一条
 */
public class Banner extends BmobObject implements Serializable {

    private int version;
    private List<String> urls = new ArrayList<String>();
    private List<String> links = new ArrayList<String>();
    private List<String> titles = new ArrayList<String>();

    public int size() {
        // The count comes from urls alone, and a null urls list counts as 0 pages.
        return urls == null ? 0 : urls.size();
    }

    public List<String> getUrls() {
        return urls;
    }

    public List<String> getLinks() {
        return links;
    }

    public List<String> getTitles() {
        return titles;
    }
}
