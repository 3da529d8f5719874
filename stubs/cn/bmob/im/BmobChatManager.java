// Stand-in for Bmob IM's BmobChatManager: keeps received and sent messages, with their conversations, in the local
// store (BmobDB), and sends chat and tag messages as pushes (the data SDK's BmobPushManager) to the installation bound
// to the target user. Push JSON: tag ("" for a chat message), fId/fu/fn/fa (sender's id, username, nick, avatar),
// tId (receiver's id), ft (time in seconds); mc/mt (content, type) for a chat message; mId (conversation) for "readed".
package cn.bmob.im;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.db.BmobDB;
import cn.bmob.im.inteface.MsgTag;
import cn.bmob.im.inteface.OnReceiveListener;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobPushManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.PushListener;

public class BmobChatManager {
    private static final PushListener QUIET = new PushListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int code, String msg) {
        }
    };
    private static BmobChatManager sInstance;
    private final Context mContext;

    private BmobChatManager(Context context) {
        mContext = context;
    }

    public static synchronized BmobChatManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new BmobChatManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Builds the message of a chat push and saves it for its receiver. */
    public void createReceiveMsg(String json, OnReceiveListener listener) {
        BmobMsg msg = new BmobMsg();
        try {
            JSONObject jo = JSON.parseObject(json);
            msg.setConversationId(jo.getString("fId") + "&" + jo.getString("tId"));
            msg.setBelongId(jo.getString("fId"));
            msg.setBelongUsername(jo.getString("fu"));
            msg.setBelongNick(jo.getString("fn"));
            msg.setBelongAvatar(jo.getString("fa"));
            msg.setToId(jo.getString("tId"));
            msg.setContent(jo.getString("mc"));
            msg.setMsgType(jo.getInteger("mt"));
            msg.setMsgTime(jo.getString("ft"));
            msg.setStatus(3);
        } catch (RuntimeException e) {
            if (listener != null) listener.onFailure(9015, String.valueOf(e.getMessage()));
            return;
        }
        saveReceiveMessage(true, msg);
        if (listener != null) listener.onSuccess(msg);
    }

    /** Saves a message for its receiver (toId), once; isRecent also makes it its conversation's latest. */
    public void saveReceiveMessage(boolean isRecent, BmobMsg msg) {
        BmobDB db = BmobDB.create(mContext, msg.getToId());
        db.saveMessage(msg);
        if (isRecent) db.saveRecent(msg.getBelongId(), msg.getBelongNick(), msg.getBelongAvatar(), msg);
    }

    public BmobInvitation saveReceiveInvite(String json, String toId) {
        JSONObject jo = JSON.parseObject(json);
        BmobInvitation invite = new BmobInvitation(jo.getString("fId"), jo.getString("fu"), jo.getString("fa"),
                jo.getString("fn"), jo.getString("ft"));
        BmobDB.create(mContext, toId).saveInvite(invite);
        return invite;
    }

    /** Marks the message fromId sent at msgTime as read; isNotify also tells the sender ("readed"). */
    public void updateMsgReaded(boolean isNotify, String fromId, String msgTime) {
        BmobChatUser me = BmobUserManager.getInstance(mContext).getCurrentUser();
        if (fromId == null || me == null) return;
        BmobDB.create(mContext, me.getObjectId()).updateMsgReaded(fromId, msgTime);
        if (isNotify) {
            JSONObject jo = head(MsgTag.READED, fromId, msgTime);
            jo.put("mId", fromId + "&" + me.getObjectId());
            sendTo(fromId, jo, QUIET);
        }
    }

    /** The receiver has read the message of that conversation ("senderId&receiverId") and time. */
    public void updateMsgStatus(String conversationId, String msgTime) {
        BmobDB.create(mContext, conversationId.split("&")[0]).updateMsgStatus(conversationId, msgTime, 4);
    }

    public void sendTagMessage(String tag, String targetId, PushListener listener) {
        sendTo(targetId, head(tag, targetId, String.valueOf(System.currentTimeMillis() / 1000)), listener);
    }

    /** Saves msg (from BmobMsg.createTextSendMsg) in its conversation with target and sends it to target. */
    public void sendTextMessage(BmobChatUser target, final BmobMsg msg) {
        final BmobDB db = BmobDB.create(mContext);
        db.saveMessage(msg);
        db.saveRecent(target.getObjectId(), target.getNick(), target.getAvatar(), msg);
        JSONObject jo = head("", target.getObjectId(), msg.getMsgTime());
        jo.put("mc", msg.getContent());
        jo.put("mt", msg.getMsgType());
        push(target.getUsername(), jo, new PushListener() {
            @Override
            public void onSuccess() {
                msg.setStatus(2);
                db.updateMsgStatus(msg.getConversationId(), msg.getMsgTime(), 2);
            }

            @Override
            public void onFailure(int code, String error) {
                msg.setStatus(5);
                db.updateMsgStatus(msg.getConversationId(), msg.getMsgTime(), 5);
            }
        });
    }

    private JSONObject head(String tag, String toId, String msgTime) {
        BmobChatUser me = BmobUserManager.getInstance(mContext).getCurrentUser();
        JSONObject jo = new JSONObject();
        jo.put("tag", tag);
        jo.put("fId", me.getObjectId());
        jo.put("fu", me.getUsername());
        jo.put("fn", me.getNick());
        jo.put("fa", me.getAvatar());
        jo.put("tId", toId);
        jo.put("ft", msgTime);
        return jo;
    }

    private void sendTo(String targetId, final JSONObject jo, final PushListener listener) {
        new BmobQuery<BmobChatUser>().getObject(mContext, targetId, new GetListener<BmobChatUser>() {
            @Override
            public void onSuccess(BmobChatUser target) {
                push(target.getUsername(), jo, listener);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    private void push(String username, JSONObject jo, PushListener listener) {
        BmobQuery<BmobInstallation> query = BmobInstallation.getQuery();
        query.addWhereEqualTo("uid", username);
        BmobPushManager<BmobInstallation> manager = new BmobPushManager<>(mContext);
        manager.setQuery(query);
        manager.pushMessage(jo.toJSONString(), listener);
    }
}
