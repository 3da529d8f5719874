/*
 * Per-user record on the BmobObject base linking a User to invitation data, a device id and fans
 * and followers relations. FollowerListener hands a QUser to its subclasses. The string constants
 * hold key names for queries on the user link, the two relations and the invitation code.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobRelation;

public class QUser extends BmobObject {
	public static final String USER = "user";

	public static final String FOLLOWERS = "followers";
	public static final String FANS = "fans";
	public static final String INVITATION_CODE = "invitationCode";

	/**
	 * myInvitationCode and invitationCode are nullable Integers, so an unset code reads as null,
	 * while invitationNum defaults to 0.
	 */
	private Integer myInvitationCode;
	private int invitationNum;
	private Integer invitationCode;
	private String userDeviceId;
	private BmobRelation fans;

	User user;
	private BmobRelation followers;

	public Integer getMyInvitationCode() {
		return myInvitationCode;
	}

	public void setMyInvitationCode(Integer myInvitationCode) {
		this.myInvitationCode = myInvitationCode;
	}

	public int getInvitationNum() {
		return invitationNum;
	}

	public void setInvitationNum(int invitationNum) {
		this.invitationNum = invitationNum;
	}

	public Integer getInvitationCode() {
		return invitationCode;
	}

	/**
	 * Takes an int, so this setter cannot set the code back to null.
	 */
	public void setInvitationCode(int invitationCode) {
		this.invitationCode = invitationCode;
	}

	public String getUserDeviceId() {
		return userDeviceId;
	}

	public void setUserDeviceId(String userDeviceId) {
		this.userDeviceId = userDeviceId;
	}

	@Override
	public String toString() {
		return "QUser{" + "user=" + user + ", fans=" + fans + ", followers=" + followers + ", invitationCode="
				+ invitationCode + ", userDeviceId='" + userDeviceId + '\'' + '}';
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public BmobRelation getFans() {
		return fans;
	}

	public void setFans(BmobRelation fans) {
		this.fans = fans;
	}

	public BmobRelation getFollowers() {
		return followers;
	}

	public void setFollowers(BmobRelation followers) {
		this.followers = followers;
	}

}
