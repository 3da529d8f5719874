/*
 * Feed post record on the KObject base: author, text, images, location, counters for loves,
 * comments and shares, and user-id lists for loves, comments and red-bag senders. The constructor
 * creates the three id lists so their add methods work on a fresh object. OnClickRedBag reads the
 * red-bag list to block a second reward and calls addRedBagSender before saving. The nullable
 * Boolean flags are read through Boolean.TRUE.equals, so an unset value reads as false.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v4.KObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.model.local.LoveInfo;

/**
 * sj生说
 * */
public class Feed extends KObject implements Serializable {

    /**
     * Key names for queries on feed fields; SAME_CITY names the privateLocation field.
     */
    public static final String OBJECT_ID = "objectId";

    public static final String FEED = "feed";
    public static final String GROUP = "group";
    public static final String SAME_CITY = "privateLocation";
    public static final String LOVE_LIST = "loveList";
    public static final String AUTHOR = "author";
    public static final String TYPE = "type";

    public static final String LOVE = "love";

    private User author;
    private Boolean isPass;
    /**
     * Plain counters stored next to the id lists; nothing in this class keeps them in step with
     * the list sizes.
     */
    private int love, comment, type, share;
    private BmobFile imgFile;
    private String location;
    private String privateLocation;
    private String channel;
    private String group;
    private ArrayList<String> loveList;
    private ArrayList<String> commentList;
    private ArrayList<String> redBagList;
    private List<String> imgUrls=new ArrayList<String>();
	/**
	 * Starts non-null because toString calls length and trim on it.
	 */
	private String content="";
    private String[] imgNames;
    private BmobRelation comments;
    private boolean isTop=false;
    private Boolean isVisible = true;

    /**
     * Local love state, reached only through getLoveInfo and setLoveInfo.
     */
    LoveInfo mLoveInfo;

    public boolean isTop() {
        return isTop;
    }

    public void setIsTop(boolean top) {
        isTop = top;
    }

    public String[] getImgNames() {
        return imgNames;
    }

    public void setImgNames(String[] imgNames) {
        this.imgNames = imgNames;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getLove() {
        return love;
    }

    public void setLove(int love) {
        this.love = love;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPrivateLocation() {
        return privateLocation;
    }

    public void setPrivateLocation(String privateLocation) {
        this.privateLocation = privateLocation;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public BmobFile getImgFile() {
        return imgFile;
    }

    public void setImgFile(BmobFile imgFile) {
        this.imgFile = imgFile;
    }

    public Feed() {
        loveList = new ArrayList<String>();
        commentList= new ArrayList<String>();
        redBagList = new ArrayList<String>();
    }

    public ArrayList<String> getLoveList() {
        return loveList;
    }

    public void setLoveList(ArrayList<String> loveList) {
        this.loveList = loveList;
    }

    public void addLover(User user) {

        // Adds the user's id once; a repeat call leaves the list unchanged.
        if (!loveList.contains(user.getObjectId()))
            loveList.add(user.getObjectId());

    }
    public void addRedBagSender(User user) {

        // Same once-only rule; OnClickRedBag checks this list with contains before offering the
        // amount dialog.
        if (!redBagList.contains(user.getObjectId()))
            redBagList.add(user.getObjectId());

    }
    public ArrayList<String> getRedBagList() {
        return redBagList;
    }

    public void setRedBagList(ArrayList<String> redBagList) {
        this.redBagList = redBagList;
    }

    public ArrayList<String> getCommentList() {return commentList;}

    /**
     * Unlike addLover this adds the id on every call, so a user who comments twice appears twice.
     */
    public void addComment(User user){
        commentList.add(user.getObjectId());
    }

    /**
     * remove(Object) drops only the first occurrence, so one call undoes one addComment.
     */
    public void removeComment(User user){
        commentList.remove(user.getObjectId());
    }

    @Override
    public String toString() {
    	// Truncates to the first 50 characters, then trims; a 120-character post prints characters
    	// 0 to 49.
    	String content = this.content;
    	if(content.length()>50){
    		content=content.substring(0,50);
    	}
        return "TalviTra{ createdAt" + getCreatedAt() + ", isTop='" + isTop + ", content='" + content.trim() + "\n" +
                '}';
    }

    public BmobRelation getComments() {
        return comments;
    }

    public void setComments(BmobRelation comments) {
        this.comments = comments;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * setIsPass and setPass both write the same field.
     */
    public void setIsPass(boolean isPass) {
        this.isPass = isPass;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    /**
     * isPass may be unset; only an explicit true counts as passed.
     */
    public boolean isPass() {
        return Boolean.TRUE.equals(isPass);
    }

    public void setPass(boolean isPass) {
        this.isPass = isPass;
    }

    public LoveInfo getLoveInfo() {
        return mLoveInfo;
    }

    public void setLoveInfo(LoveInfo loveInfo) {
        mLoveInfo = loveInfo;
    }

    public Boolean getIsVisible() {
        // Returns a Boolean that is never null: an unset value reads as false, while new objects
        // start with true.
        return Boolean.TRUE.equals(isVisible);
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }
}
