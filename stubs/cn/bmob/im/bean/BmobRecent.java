// Stand-in for Bmob IM's BmobRecent: a conversation's latest message, for the conversation list.
package cn.bmob.im.bean;

public class BmobRecent {
    private String targetid;
    private String nick;
    private String avatar;
    private String message;
    private int type;
    private long time;

    public BmobRecent(String targetid, String nick, String avatar, String message, int type, long time) {
        this.targetid = targetid;
        this.nick = nick;
        this.avatar = avatar;
        this.message = message;
        this.type = type;
        this.time = time;
    }

    public String getTargetid() {
        return targetid;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    /** In milliseconds. */
    public long getTime() {
        return time;
    }
}
