// Stand-in for Bmob IM's BmobDB: a user's local chat store, one SQLite file per user id, holding contacts (with the
// blacklist flag), received friend requests, messages (with read flags) and the recent conversations.
package cn.bmob.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.im.BmobUserManager;
import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.bean.BmobRecent;

public class BmobDB extends SQLiteOpenHelper {
    private static final int PAGE = 10;
    private static final Map<String, BmobDB> sDbs = new HashMap<>();
    private final Context mContext;
    private final String mUserId;

    private BmobDB(Context context, String userId) {
        super(context, "bmobchat_" + userId + ".db", null, 1);
        mContext = context;
        mUserId = userId;
    }

    /** The signed-in user's store. */
    public static BmobDB create(Context context) {
        BmobChatUser me = BmobUserManager.getInstance(context).getCurrentUser();
        return create(context, me == null ? "" : me.getObjectId());
    }

    public static synchronized BmobDB create(Context context, String userId) {
        Context app = context.getApplicationContext();
        if (userId == null) userId = "";
        BmobDB db = sDbs.get(userId);
        if (db == null || db.mContext != app) sDbs.put(userId, db = new BmobDB(app, userId));
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contact (objectId TEXT PRIMARY KEY, username TEXT, nick TEXT, avatar TEXT, black INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE invite (fromid TEXT PRIMARY KEY, fromname TEXT, nick TEXT, avatar TEXT, time TEXT)");
        db.execSQL("CREATE TABLE msg (conversationId TEXT, belongId TEXT, belongUsername TEXT, belongNick TEXT, belongAvatar TEXT,"
                + " toId TEXT, content TEXT, msgType INTEGER, msgTime TEXT, status INTEGER, readed INTEGER,"
                + " UNIQUE (conversationId, belongId, msgTime, content))");
        db.execSQL("CREATE TABLE recent (targetid TEXT PRIMARY KEY, nick TEXT, avatar TEXT, message TEXT, type INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- contacts and the blacklist ----

    /** Adds or refreshes a contact; black (1 or 0) sets the blacklist flag, null keeps it. */
    public void saveContact(BmobChatUser user, Integer black) {
        ContentValues v = new ContentValues();
        v.put("objectId", user.getObjectId());
        v.put("username", user.getUsername());
        v.put("nick", user.getNick());
        v.put("avatar", user.getAvatar());
        if (black != null) v.put("black", black);
        SQLiteDatabase db = getWritableDatabase();
        if (db.update("contact", v, "objectId = ?", new String[]{user.getObjectId()}) == 0) db.insert("contact", null, v);
    }

    /** The contacts that are not blacklisted. */
    public List<BmobChatUser> getContactList() {
        List<BmobChatUser> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT objectId, username, nick, avatar FROM contact WHERE black = 0", null)) {
            while (c.moveToNext()) {
                BmobChatUser user = new BmobChatUser();
                user.setObjectId(c.getString(0));
                user.setUsername(c.getString(1));
                user.setNick(c.getString(2));
                user.setAvatar(c.getString(3));
                list.add(user);
            }
        }
        return list;
    }

    public boolean isBlackUser(String objectId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM contact WHERE objectId = ? AND black = 1",
                new String[]{String.valueOf(objectId)})) {
            return c.moveToFirst();
        }
    }

    public void saveInvite(BmobInvitation invite) {
        ContentValues v = new ContentValues();
        v.put("fromid", invite.getFromid());
        v.put("fromname", invite.getFromname());
        v.put("nick", invite.getNick());
        v.put("avatar", invite.getAvatar());
        v.put("time", invite.getTime());
        getWritableDatabase().insertWithOnConflict("invite", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---- messages ----

    /** Stores a message once; one received from another user stays unread until read. */
    public void saveMessage(BmobMsg msg) {
        ContentValues v = new ContentValues();
        v.put("conversationId", msg.getConversationId());
        v.put("belongId", msg.getBelongId());
        v.put("belongUsername", msg.getBelongUsername());
        v.put("belongNick", msg.getBelongNick());
        v.put("belongAvatar", msg.getBelongAvatar());
        v.put("toId", msg.getToId());
        v.put("content", msg.getContent());
        v.put("msgType", msg.getMsgType());
        v.put("msgTime", msg.getMsgTime());
        v.put("status", msg.getStatus());
        v.put("readed", mUserId.equals(msg.getBelongId()) ? 1 : 0);
        getWritableDatabase().insertWithOnConflict("msg", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The conversation with targetId: its latest (page + 1) * 10 messages, oldest first. */
    public List<BmobMsg> queryMessages(String targetId, int page) {
        List<BmobMsg> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("msg", null, "conversationId IN (?, ?)",
                new String[]{mUserId + "&" + targetId, targetId + "&" + mUserId}, null, null,
                "CAST(msgTime AS INTEGER) DESC, rowid DESC", String.valueOf((page + 1) * PAGE))) {
            while (c.moveToNext()) {
                BmobMsg msg = new BmobMsg();
                msg.setConversationId(c.getString(c.getColumnIndexOrThrow("conversationId")));
                msg.setBelongId(c.getString(c.getColumnIndexOrThrow("belongId")));
                msg.setBelongUsername(c.getString(c.getColumnIndexOrThrow("belongUsername")));
                msg.setBelongNick(c.getString(c.getColumnIndexOrThrow("belongNick")));
                msg.setBelongAvatar(c.getString(c.getColumnIndexOrThrow("belongAvatar")));
                msg.setToId(c.getString(c.getColumnIndexOrThrow("toId")));
                msg.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                msg.setMsgType(c.getInt(c.getColumnIndexOrThrow("msgType")));
                msg.setMsgTime(c.getString(c.getColumnIndexOrThrow("msgTime")));
                msg.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                list.add(msg);
            }
        }
        Collections.reverse(list);
        return list;
    }

    public void updateMsgStatus(String conversationId, String msgTime, int status) {
        ContentValues v = new ContentValues();
        v.put("status", status);
        getWritableDatabase().update("msg", v, "conversationId = ? AND msgTime = ?", new String[]{conversationId, msgTime});
    }

    public void updateMsgReaded(String fromId, String msgTime) {
        ContentValues v = new ContentValues();
        v.put("readed", 1);
        getWritableDatabase().update("msg", v, "belongId = ? AND msgTime = ?", new String[]{fromId, msgTime});
    }

    /** Marks everything targetId sent as read. */
    public void resetUnread(String targetId) {
        ContentValues v = new ContentValues();
        v.put("readed", 1);
        getWritableDatabase().update("msg", v, "belongId = ?", new String[]{targetId});
    }

    public int getUnreadCount(String targetId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM msg WHERE belongId = ? AND readed = 0",
                new String[]{String.valueOf(targetId)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    // ---- recent conversations ----

    /** Makes msg the latest of the conversation with targetId (nick and avatar are the other user's). */
    public void saveRecent(String targetId, String nick, String avatar, BmobMsg msg) {
        ContentValues v = new ContentValues();
        v.put("targetid", targetId);
        v.put("nick", nick);
        v.put("avatar", avatar);
        v.put("message", msg.getContent());
        v.put("type", msg.getMsgType());
        long time;
        try {
            time = Long.parseLong(msg.getMsgTime()) * 1000;
        } catch (NumberFormatException e) {
            time = System.currentTimeMillis();
        }
        v.put("time", time);
        getWritableDatabase().insertWithOnConflict("recent", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The conversations, the latest first. */
    public List<BmobRecent> queryRecents() {
        List<BmobRecent> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT targetid, nick, avatar, message, type, time FROM recent ORDER BY time DESC", null)) {
            while (c.moveToNext()) {
                list.add(new BmobRecent(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getLong(5)));
            }
        }
        return list;
    }
}
