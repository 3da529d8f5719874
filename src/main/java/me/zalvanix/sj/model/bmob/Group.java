/*
 * Group record on the BmobObject base with a member id list, a user relation, a feed relation,
 * tag, title and recommend values. The member list is also exposed as the love list: getLoveList
 * and setLoveList read and replace the same members field, so changes through either name affect
 * both.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobRelation;

import java.util.ArrayList;

public class Group extends BmobObject {

    public static final String GROUP = "Group";
    public static final String FEED = "feeds";
    public static final String USER = "userrelation";
    /**
     * Initialized at declaration so addMember works on a new group; setMembers or setLoveList can
     * swap it.
     */
    private ArrayList<String> members = new ArrayList<String>();

    public static final String TAG = "tag";
    public static final String TITLE = "title";
    public static final String RECOMMEND = "recommend";
    public static final String RECOMMEND_ORDER = "recommendOrder";

    private BmobRelation userrelation;
    /**
     * Held apart from both the user relation and the members id list; nothing here keeps them in
     * step.
     */
    private ArrayList<User> users;
    private String tag;
    private String title;
    private int recommend;

    private int recommendOrder;
    private BmobRelation feeds;

    public Group() {

    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public BmobRelation getFeeds() {
        return feeds;
    }

    public void setFeeds(BmobRelation feeds) {
        this.feeds = feeds;
    }

    public BmobRelation getUserrelation() {
        return userrelation;
    }

    public void setUserrelation(BmobRelation userrelation) {
        this.userrelation = userrelation;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    public ArrayList<String> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<String> members) {
        this.members = members;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the members list itself, so edits through it change the group's members.
     */
    public ArrayList<String> getLoveList() {
        return members;
    }

    public void setLoveList(ArrayList<String> loveList) {
        this.members = loveList;
    }

    /**
     * Adds the id only if absent, keeping each member once.
     */
    public void addMember(User user) {

        if (!members.contains(user.getObjectId()))
            members.add(user.getObjectId());

    }

    /**
     * Removing a non-member is a no-op.
     */
    public void removeMember(User user) {
        if (members.contains(user.getObjectId())) {
            members.remove(user.getObjectId());
        }
    }

    @Override
    public String toString() {
        return "Group{" +
                "members=" + members +
                ", userrelation=" + userrelation +
                ", users=" + users +
                ", tag='" + tag + '\'' +
                ", title='" + title + '\'' +
                ", recommend=" + recommend +
                ", recommendOrder=" + recommendOrder +
                ", feeds=" + feeds +
                '}';
    }
}
