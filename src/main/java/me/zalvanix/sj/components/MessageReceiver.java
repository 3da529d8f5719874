/*
 * Receives push broadcasts carrying JSON, skipping empty payloads and any that contain "dpush".
 * When the network is up, it dispatches on the JSON "tag": offline, ordinary chat (empty tag),
 * "add" friend requests, "agree" acceptances and "readed" receipts. Results go to listeners in the
 * static ehList when any are registered; otherwise chat messages become system notifications and
 * offline logs the user out. Messages with no sender id, or from a sender on the receiver's
 * blacklist, are only marked read. onReceive refreshes currentUser, which parseMessage and both
 * notify methods read, so they depend on it having run first.
 */
package me.zalvanix.sj.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.BmobNotifyManager;
import cn.bmob.im.BmobUserManager;
import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.db.BmobDB;
import cn.bmob.im.inteface.EventListener;
import cn.bmob.im.inteface.OnReceiveListener;
import cn.bmob.im.util.BmobJsonUtil;
import cn.bmob.im.util.BmobLog;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.ChatActivity;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.utils.CollectionUtils;

import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {

	private static final String TAG = "MessageReceiver";
	public static final int NOTIFY_ID = 0;
	/**
	 * Shared by all receiver instances; pages register here to get events directly instead of
	 * notifications.
	 */
	public static ArrayList<EventListener> ehList = new ArrayList<EventListener>();// 事件监听者
	/**
	 * Counts messages turned into notifications because no listener was registered; nothing in
	 * this class resets it.
	 */
	public static int mNewNum = 0;// 通知栏新消息条目
	BmobUserManager userManager;
	BmobChatUser currentUser;

	@Override
	public void onReceive(Context context, Intent intent) {
		String json = intent.getStringExtra("msg");
		if (!TextUtils.isEmpty(json) && !json.contains("dpush")) {
			L.v(TAG, json);
			userManager = BmobUserManager.getInstance(context);
			currentUser = userManager.getCurrentUser();
			// Without a network the message is not parsed at all; listeners are only told the
			// network state.
			boolean netAvailable = NetworkUtil.isAvailable(context);
			if (netAvailable) {// 有网络
				parseMessage(context, json);// 解析消息
			} else {
				// 无网络连接情况下通知页面更新
				for (int i = 0; i < ehList.size(); i++) {
					ehList.get(i).onNetChange(netAvailable);
				}
			}
		}
	}

	/** 解析各种类型的消息
	 * @param context
	 * @param json
	 */
	private void parseMessage(final Context context, String json) {
		try {
			JSONObject jo = new JSONObject(json);
			String tag = BmobJsonUtil.getString(jo, "tag");
			if (tag.equals("offline")) {// 下线通知,只有在登陆后才有这事件
				if (currentUser != null) {
					if (ehList.size() > 0) {// 有监听的时候，传递下去
						for (EventListener handler : ehList) {
							handler.onOffline();
						}
					} else {
						// With no listener registered, an offline event goes straight to logout.
						MyApp.getInstance().logout();
					}
				}
			} else {
				String fromId = BmobJsonUtil.getString(jo, "fId");// 发送该消息用户的objectId
				String toId = BmobJsonUtil.getString(jo, "tId");// 该消息用户的objectId
				// Processing stops here for a null sender id or a blacklisted sender: the message
				// is marked read and nothing is delivered.
				if (fromId == null
						|| BmobDB.create(context, toId).isBlackUser(fromId)) {
					BmobChatManager.getInstance(context).updateMsgReaded(true,
							fromId, BmobJsonUtil.getString(jo, "ft"));
					BmobLog.i("该消息发送方为黑名单用户");
				} else {
					String msgTime = BmobJsonUtil.getString(jo, "ft");
					// An empty tag marks an ordinary chat message, which is built into a BmobMsg
					// asynchronously.
					if (TextUtils.isEmpty(tag)) {
						L.e(TAG, json);
						BmobChatManager.getInstance(context).createReceiveMsg(
								json, new OnReceiveListener() {

									@Override
									public void onSuccess(BmobMsg msg) {
										BmobMsg m = MyApp.getSetting()
												.wrapMsg(msg);
										if (ehList.size() > 0) {// 有监听的时候，传递下去
											for (int i = 0; i < ehList.size(); i++) {
												ehList.get(i).onMessage(m);
											}
										} else {

											boolean isAllow = MyApp
													.getInstance()
													.getSpUtil()
													.isAllowPushNotify();
											// Suppose notifications are allowed and toId equals
											// the logged-in user's objectId: mNewNum goes from 0
											// to 1, and the notification title then shows 1.
											if (isAllow
													&& currentUser != null
													&& currentUser
															.getObjectId()
															.equals(toId)) {
												mNewNum++;// 只有当接收人和当前登录人一致的时候，才应该把未读信息数量进行+1
												showMsgNotify(context, m);
											}
										}
									}

									@Override
									public void onFailure(int code, String msg) {
										BmobLog.i("获取接收的消息失败：" + msg);
									}

								});
					} else if (tag.equals("add")) {// 添加好友请求
						// The invitation is saved even when no user is logged in; only delivery to
						// listeners checks the receiver.
						BmobInvitation message = BmobChatManager.getInstance(
								context).saveReceiveInvite(json, toId);// 保存接收到的好友请求
						if (currentUser != null) {
							if (toId.equals(currentUser.getObjectId())) {// 每条消息都有接收者，这里只有接收者為当前登陆者才接收这条信息
								if (ehList.size() > 0) {// 有监听的时候，传递下去
									for (EventListener handler : ehList) {
										handler.onAddUser(message);
									}
								}
							}
						}
					} else if (tag.equals("agree")) {// 接收到了对方的同意请求
						// The sender's username from "fu" is used to add them as a contact.
						String username = BmobJsonUtil.getString(jo, "fu");
						// 自动添加对方为好友
						BmobUserManager.getInstance(context)
								.addContactAfterAgree(username,
										new FindListener<BmobChatUser>() {

											@Override
											public void onError(int code,
													String msg) {
											}

											@Override
											public void onSuccess(
													List<BmobChatUser> list) {
												// On success, the app's contact map is rebuilt from
												// the local contact list.
												MyApp.getInstance()
														.setContactList(
																CollectionUtils
																		.list2map(BmobDB
																				.create(context)
																				.getContactList()));// 重新设置联系人列表
											}
										});
						// 保存同意方的会话
						BmobMsg.createAndSaveRecentAfterAgree(context, json);
					} else if (tag.equals("readed")) {// 对方已经阅读信息,修改某条消息的状态
						String conversationId = BmobJsonUtil.getString(jo, "mId");
						if (currentUser != null) {
							// Any logged-in user updates the message status; only the listener
							// callbacks are limited to the receiver.
							BmobChatManager.getInstance(context)
									.updateMsgStatus(conversationId, msgTime);
							if (toId.equals(currentUser.getObjectId())) {// 这里不好用fromId
								if (ehList.size() > 0) {// 有监听的时候，传递下去
									for (EventListener handler : ehList) {
										handler.onReaded(conversationId, msgTime);
									}
								}
							}

						}
					}

				}
			}
		} catch (Exception e) {
			// Any exception, including malformed JSON or a missing tag, is logged and the message
			// is dropped.
			e.printStackTrace();
			BmobLog.i("parseMessage错误：" + e.getMessage());
		}
	}

	/** 新消息的通知
	 * @param context
	 * @param message
	 */
	public void showMsgNotify(Context context, BmobMsg message) {
		String trueMsg = null;
		// Types 2, 3 and 4, and type 1 text containing an emoji code, are shown as fixed bracketed
		// labels; all other messages show their content.
		if (message.getMsgType() == 1
				&& message.getContent().contains("\\ue")) {
			trueMsg = "[表情]";
		} else if (message.getMsgType() == 2) {
			trueMsg = "[图片]";
		} else if (message.getMsgType() == 4) {
			trueMsg = "[语音]";
		} else if (message.getMsgType() == 3) {
			trueMsg = "[位置]";
		} else {
			trueMsg = message.getContent();
		}
		CharSequence tickerText = message.getBelongNick() + ":" + trueMsg;
		// The title uses mNewNum after the caller has already incremented it.
		String contentTitle = message.getBelongNick() + " (" + mNewNum
				+ "条新消息)";
		boolean isAllowVoice = MyApp.getInstance().getSpUtil().isAllowVoice();
		boolean isAllowVibrate = MyApp.getInstance().getSpUtil()
				.isAllowVibrate();
		final Intent intent = new Intent(context, ChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		BmobQuery<User> query = new BmobQuery<User>();
		// The notification appears only after the sender's User has been fetched and put in the
		// intent under "user"; if the fetch fails, nothing is shown.
		query.getObject(context, message.getBelongId(), new GetListener<User>() {

			@Override
			public void onSuccess(User object) {
				intent.putExtra("user", object);
				BmobNotifyManager.getInstance(context).showNotifyWithExtras(
						isAllowVoice, isAllowVibrate, R.drawable.ic_launcher,
						message.getBelongNick(), contentTitle,
						tickerText.toString(), intent);
			}

			@Override
			public void onFailure(int code, String msg) {

			}
		});
	}

	/**
	 * 其他类型的通知，仅当接收者为当前登录用户时显示
	 * 
	 * @param context
	 * @param username
	 */
	public void showOtherNotify(Context context, String username, String toId,
			String trueMsg, Class<?> cls) {
		boolean isAllow = MyApp.getInstance().getSpUtil().isAllowPushNotify();
		boolean isAllowVoice = MyApp.getInstance().getSpUtil().isAllowVoice();
		boolean isAllowVibrate = MyApp.getInstance().getSpUtil()
				.isAllowVibrate();
		// The notification is shown only if it is allowed and toId matches the objectId of the
		// user stored by the last onReceive.
		if (isAllow && currentUser != null
				&& currentUser.getObjectId().equals(toId)) {
			BmobNotifyManager.getInstance(context).showNotify(isAllowVoice,
					isAllowVibrate, R.drawable.ic_launcher, trueMsg, username,
					trueMsg.toString(), cls);
		}
	}
}
