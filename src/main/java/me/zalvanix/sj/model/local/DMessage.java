/*
 * Describes a push message that is also an ORMLite table row. Fields marked with DatabaseField are
 * stored; tag has no annotation, so it travels with the message but is never stored. The
 * constructors take the sender from the logged-in Bmob user, and the target constructor adds the
 * recipient. The two int type fields and three string fields carry the content, while isRead and
 * receiveTime hold local state after receipt.
 */
package me.zalvanix.sj.model.local;

import cn.bmob.v3.BmobUser;

import com.j256.ormlite.field.DatabaseField;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.components.push.DPushConstant;
import me.zalvanix.sj.model.bmob.User;

/**
 * 推送消息：以 JSON 发送（tag 为 dpush，供 DReceiver 识别），收到后存入本地数据库
 */
public class DMessage {

    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * These string fields start empty rather than null, so a fresh message always carries empty
     * strings in these columns.
     */
    @DatabaseField
    private String objectId = "";
    @DatabaseField
    private int type1;
    @DatabaseField
    private int type2;
    @DatabaseField
    private String msg1 = "";
    @DatabaseField
    private String msg2 = "";
    @DatabaseField
    private String arg2 = "";
    @DatabaseField
    private String targetUserObjectId;
    @DatabaseField
    private String fromObjectId;
    @DatabaseField
    private String fromNick;
    /**
     * Stored as an int rather than a boolean; a new message starts at 0.
     */
    @DatabaseField
    private int isRead;
    /**
     * Stays 0 until setReceiveTime is called.
     */
    @DatabaseField
    private long receiveTime;
    /**
     * ORMLite does not persist this field; every new instance starts with the DPUSH marker.
     */
    private String tag = DPushConstant.DPUSH;

    /**
     * 发送者为当前用户，未登录时留空
     */
    public DMessage() {
        // Reads the cached logged-in user through the application context. With nobody logged in,
        // the sender fields stay null, not empty as the content fields are.
        User current = BmobUser.getCurrentUser(MyApp.getInstance(), User.class);
        if (current != null) {
            fromObjectId = current.getObjectId();
            fromNick = current.getNick();
        }
    }

    /**
     * 发给 target 的消息，发送者为当前用户
     */
    public DMessage(User target) {
        // Runs the no-argument constructor first so the sender fields are set; target must be
        // non-null, or getObjectId throws.
        this();
        targetUserObjectId = target.getObjectId();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getType1() {
        return type1;
    }

    public void setType1(int type1) {
        this.type1 = type1;
    }

    public int getType2() {
        return type2;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }

    public String getMsg1() {
        return msg1;
    }

    public void setMsg1(String msg1) {
        this.msg1 = msg1;
    }

    public String getMsg2() {
        return msg2;
    }

    public void setMsg2(String msg2) {
        this.msg2 = msg2;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public String getTargetUserObjectId() {
        return targetUserObjectId;
    }

    public void setTargetUserObjectId(String targetUserObjectId) {
        this.targetUserObjectId = targetUserObjectId;
    }

    public String getFromObjectId() {
        return fromObjectId;
    }

    public void setFromObjectId(String fromObjectId) {
        this.fromObjectId = fromObjectId;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // Leaves out msg2, arg2, objectId, receiveTime and tag, so two messages that differ only
        // in those print the same.
        return "DMessage{" + "type1=" + type1 + ", type2=" + type2 + ", msg1='" + msg1 + '\''
                + ", from=" + fromObjectId + ", target=" + targetUserObjectId + ", isRead=" + isRead + '}';
    }
}
