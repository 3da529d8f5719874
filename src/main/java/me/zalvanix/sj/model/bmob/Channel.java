/*
 * Channel record on the KObject base holding title, description, entry point rules, relations to
 * feeds and users, a love list of user ids and a joiner list used by the entry award. The string
 * constants hold key names for queries. Two channels are equal when the base equality holds or
 * their titles match.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v4.KObject;

import com.talvitra.klob.sdk.datastructure.UniqueList;

import java.util.ArrayList;

public class Channel extends KObject {

	public static final String CHANNEL = "channel";
	public static final String SEX_FIELD = "sexField";

	/**
	 * Allowed values for sexField, which defaults to SEX_FIELD_ALL.
	 */
	public static final int SEX_FIELD_ALL = 0;
	public static final int SEX_FIELD_MALE = 1;
	public static final int SEX_FIELD_FEMALE = 2;

	public static final String IS_RECOMMEND = "isRecommend";
	public static final String TITLE = "title";
	public static final String FEED = "feeds";
	public static final String USERS = "users";

	private String title;
	private String description;
	private int consumeExp;	//进入频道消费积分
	private int JFS;		//进入频道所需积分 0 为没有
	private BmobFile imgFile;
	private BmobRelation feeds;
	private BmobRelation users;
	private ArrayList<String> loveList;
	private Boolean isRecommend = false;
	private int sexField = 0;
	/**
	 * Starts empty so addJoiner works on a channel before any data is set.
	 */
	private UniqueList<String> joiner =new UniqueList<String>();
	private int awardExp;	//剩余奖励积分，新参与者从中获得奖励
	
	
	public UniqueList<String> getJoiner() {
		return joiner;
	}

 
	public void setJoiner(UniqueList<String> joiner) {
		this.joiner = joiner;
	}

	
	/**
	 * Returns the list's add result, which the channel click handler uses to decide whether to
	 * grant the entry award.
	 */
	public boolean addJoiner(String userId){
		return this.joiner.add(userId);
	}
	
	

	public int getConsumeExp() {
		return consumeExp;
	}

	public void setConsumeExp(int consumeExp) {
		this.consumeExp = consumeExp;
	}

	public int getAwardExp() {
		return awardExp;
	}

	public void setAwardExp(int awardExp) {
		this.awardExp = awardExp;
	}

	/**
	 * loveList is created here so addLover and removeLover work on a new object.
	 */
	public Channel(){
		loveList = new ArrayList<String>();
		isRecommend = false;
	}

	public int getJFS() {
		return JFS;
	}

	public void setJFS(int JFS) {
		this.JFS = JFS;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BmobFile getImgFile() {
		return imgFile;
	}

	public void setImgFile(BmobFile imgFile) {
		this.imgFile = imgFile;
	}

	public BmobRelation getFeeds() {
		return feeds;
	}

	public void setFeeds(BmobRelation feeds) {
		this.feeds = feeds;
	}

	public BmobRelation getUsers() {
		return users;
	}

	public void setUsers(BmobRelation users) {
		this.users = users;
	}

	public ArrayList<String> getLoveList() {
		return loveList;
	}

	public void setLoveList(ArrayList<String> loveList) {
		this.loveList = loveList;
	}

	/**
	 * Adds the user's id only if absent, so each id appears once.
	 */
	public void addLover(User user){

		if(!loveList.contains(user.getObjectId()))
			loveList.add(user.getObjectId());

	}

	/**
	 * Removing an absent id is a no-op.
	 */
	public void removeLover(User user){
		if(loveList.contains(user.getObjectId())){
			loveList.remove(user.getObjectId());
		}
	}

	public Boolean getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(Boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getSexField() {
		return sexField;
	}

	public void setSexField(int sexField) {
		this.sexField = sexField;
	}

	@Override
	public String toString() {
		return "Channel{" +
				"title='" + title + '\'' +
				", description='" + description + '\'' +
				", sexField=" + sexField +
				", isRecommend=" + isRecommend +
				'}';
	}

	@Override
	public boolean equals(Object o) {

		if (!(o instanceof Channel)) {
			return false;
		}
		// Falls back to titles, so two channels with the same title are equal even with different
		// object ids; the other channel's title must be non-null.
		return super.equals(o) || ((Channel) o).getTitle().equals(this.title);
	}

}
