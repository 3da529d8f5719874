// Stand-in for Bmob IM's BmobInvitation: a friend request received from another user.
package cn.bmob.im.bean;

import java.io.Serializable;

public class BmobInvitation implements Serializable {
    private String fromid;
    private String fromname;
    private String avatar;
    private String nick;
    private String time;

    public BmobInvitation(String fromid, String fromname, String avatar, String nick, String time) {
        this.fromid = fromid;
        this.fromname = fromname;
        this.avatar = avatar;
        this.nick = nick;
        this.time = time;
    }

    public String getFromid() {
        return fromid;
    }

    public String getFromname() {
        return fromname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNick() {
        return nick;
    }

    public String getTime() {
        return time;
    }
}
