// Stand-in for Bmob IM's BmobMsg: a chat message. msgType 1 text, 2 image, 3 location, 4 voice; msgTime in seconds
// (as a string); conversationId "senderId&receiverId"; status 1 sending, 2 sent, 3 received, 4 read by the
// receiver, 5 not sent.
package cn.bmob.im.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.BmobUserManager;

public class BmobMsg implements Serializable {
    private String conversationId;
    private String belongId;
    private String belongUsername;
    private String belongNick;
    private String belongAvatar;
    private String toId;
    private String content;
    private Integer msgType;
    private String msgTime;
    private Integer status;

    /** A text message from the signed-in user to targetId, not yet sent. */
    public static BmobMsg createTextSendMsg(Context context, String targetId, String content) {
        BmobChatUser me = BmobUserManager.getInstance(context).getCurrentUser();
        BmobMsg msg = new BmobMsg();
        msg.setConversationId(me.getObjectId() + "&" + targetId);
        msg.setBelongId(me.getObjectId());
        msg.setBelongUsername(me.getUsername());
        msg.setBelongNick(me.getNick());
        msg.setBelongAvatar(me.getAvatar());
        msg.setToId(targetId);
        msg.setContent(content);
        msg.setMsgType(1);
        msg.setMsgTime(String.valueOf(System.currentTimeMillis() / 1000));
        msg.setStatus(1);
        return msg;
    }

    /** The other user agreed to be a contact: saves their greeting, which opens the conversation. */
    public static void createAndSaveRecentAfterAgree(Context context, String json) {
        JSONObject jo = JSON.parseObject(json);
        jo.put("mc", "我通过了你的好友验证请求，现在我们可以开始聊天了");
        jo.put("mt", 1);
        BmobChatManager.getInstance(context).createReceiveMsg(jo.toJSONString(), null);
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getBelongId() {
        return belongId;
    }

    public void setBelongId(String belongId) {
        this.belongId = belongId;
    }

    public String getBelongUsername() {
        return belongUsername;
    }

    public void setBelongUsername(String belongUsername) {
        this.belongUsername = belongUsername;
    }

    public String getBelongNick() {
        return belongNick;
    }

    public void setBelongNick(String belongNick) {
        this.belongNick = belongNick;
    }

    public String getBelongAvatar() {
        return belongAvatar;
    }

    public void setBelongAvatar(String belongAvatar) {
        this.belongAvatar = belongAvatar;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
