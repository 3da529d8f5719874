// Stand-in for Bmob IM's BmobChatUser: the IM user, a _User row with nick, avatar, the installation id and device
// type; the blacklist is a relation column of the row.
package cn.bmob.im.bean;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobRelation;

public class BmobChatUser extends BmobUser {
    private String nick;
    private String avatar;
    private String installId;
    private String deviceType;
    private BmobRelation blacklist;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setBlacklist(BmobRelation blacklist) {
        this.blacklist = blacklist;
    }
}
