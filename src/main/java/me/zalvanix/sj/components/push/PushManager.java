package me.zalvanix.sj.components.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobPushManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.a.b.This;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.PushListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.of;

import com.alibaba.fastjson.JSON;
import com.b.a.V;
import com.talvitra.klob.sdk.common.Global;
import com.talvitra.klob.sdk.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.zalvanix.sj.Controller;
import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.FeedCommentActivity;
import me.zalvanix.sj.activity.MessageActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.business.db.MsgDao;
import me.zalvanix.sj.components.listener.PushMsgHandler;
import me.zalvanix.sj.model.bmob.DRecent;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.model.local.DMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager implements PushMsgHandler {
    public static DMessage sCacheMsg;
    protected Context mContext;
    protected MsgDao mDao;
    private DPush mDPush;
    private ArrayList<PushMsgHandler> mListeners = new ArrayList<PushMsgHandler>();

    protected PushManager(Context context) {
        isActive = true;
        mContext = context;
        mDao = MsgDao.getInstance(context);
        mDPush = new DPush();
    }

    private static final String TAG = "PushManager";

    private static PushManager mInstance;
    private static boolean isActive = true;

    /**
     * 查看系统是否启动
     */
    public static boolean isActive() {
        return isActive;
    }

    private synchronized static PushManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PushManager(context);
        }
        return mInstance;
    }

    /**
     * 推送给所有人
     */
    public void pushAll(DMessage msg) {
        BmobPushManager bmobPush = new BmobPushManager<>(mContext);
        final String json = JSON.toJSONString(msg);
        bmobPush.pushMessage(json, new PushListener() {

            @Override
            public void onSuccess() {
                Toast.makeText(mContext, "发送成功", Toast.LENGTH_LONG).show();
                L.e(TAG, "推送成功");
            }

            @Override
            public void onFailure(int code, String errorMsg) {

                Toast.makeText(mContext, "发送失败 ： " + code + errorMsg, Toast.LENGTH_LONG).show();
                L.e(TAG, "推送失败 ： " + code + errorMsg);

            }
        });
    }

    public void push(DMessage msg) {
        // 组装命令、发送推送
        BmobQuery<BmobInstallation> query = BmobInstallation.getQuery();
        query.addWhereEqualTo(DPushConstant.DPUSH_KEY_TARGETUSER_OBJECT_ID,
                msg.getTargetUserObjectId());
        BmobPushManager bmobPush = new BmobPushManager<>(MyApp.getInstance());
        bmobPush.setQuery(query);

        final String json = JSON.toJSONString(msg);
        try {

            new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDPush.push(mContext, msg.getMsg1(), json, bmobPush.getQuery().getWhere(),
                new PushListener() {

                    @Override
                    public void onSuccess() {
                        if (L.isLoggable())
                            Toast.makeText(mContext, "发送成功2", Toast.LENGTH_LONG).show();
                        DRecent recent = new DRecent();
                        recent.setJson(json);
                        recent.setLaunchUser(UserHelper.getCurrentUser());
                        User targetUser = new User();
                        targetUser.setObjectId(msg.getTargetUserObjectId());
                        recent.setTargetUser(targetUser);

                        recent.save(mContext);
                        if (msg.getType1() == FeedPushConstant.TYPE_FEED && msg.getType2() == FeedPushConstant.TYPE_REDBAG)
                            UserHelper.minExp(mContext, Integer.valueOf(msg.getArg2()));// 打赏送达后减去积分
                        L.v(TAG, "推送成功2");

                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {

                        Toast.makeText(mContext, "发送失败2 ： " + code + errorMsg, Toast.LENGTH_LONG)
                                .show();
                        L.e(TAG, "推送失败2 ： " + code + errorMsg);

                    }
                });
    }

    public void readAll() {
        mDao.readAll(); // db all read
        notifyNumberChange(mDao.getUnReadMsgNumber()); // listeners notify
    }

    public void readAll(int messageType) {
        List<DMessage> list = mDao.getMessage(messageType);
        for (DMessage msg : list) {
            msg.setIsRead(1);
            mDao.update(msg);
        }
        notifyRead(messageType);
        notifyNumberChange(mDao.getUnReadMsgNumber());
    }

    public void addMessage(final DMessage msg) {
        L.e(TAG, msg);
        if (sCacheMsg == null) {
            L.e(TAG + "1", msg);
            sCacheMsg = msg;
        } else {
            if (sCacheMsg.getMsg1().equals(msg.getMsg1())
                    && sCacheMsg.getFromObjectId().equals(msg.getFromObjectId())
                    && sCacheMsg.getObjectId().equals(msg.getObjectId())) {
                L.e(TAG + "2", msg);
                return;
            } else {
                L.e(TAG + "3", msg);
                sCacheMsg = msg;

            }
        }
        L.e(TAG + "4", msg);

        MsgDao.getInstance(mContext).create(msg);
        showNotify(msg);
        notifyAdd(msg);
        notifyNumberChange(mDao.getUnReadMsgNumber());
    }

    /**
     * 通知栏展示
     */
    public void showNotify(DMessage msg) {
        if (UserHelper.getCurrentUser() != null) {
            if (msg.getType1() == FeedPushConstant.TYPE_FEED) {
                // 跳转到评论界面
                // 点击通知跳转,先从服务器获取动态信息
                BmobQuery<Feed> query = new BmobQuery<Feed>();
                query.addWhereEqualTo("isDelete", new Boolean(false));
                query.getObject(mContext, msg.getObjectId(), new GetListener<Feed>() {

                    @Override
                    public void onSuccess(Feed feed) {

                        Intent intent = new Intent(mContext, FeedCommentActivity.class);
                        intent.putExtra("feed", feed);
                        showOtherNotify(mContext, msg.getFromNick(), msg.getTargetUserObjectId(),
                                msg.getMsg1(), intent);
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        Global.showMsg("动态被删除");
                    }
                });
                if (msg.getType2() == FeedPushConstant.TYPE_REDBAG) {
                    // 如果是打赏,增加积分
                    UserHelper.addExpWithOutLimit(mContext, Integer.valueOf(msg.getArg2()));
                }
            } else if (msg.getType1() == FeedPushConstant.TYPE_USER) {
                // 通知
                Intent intent = new Intent(mContext, MessageActivity.class);
                showOtherNotify(mContext, msg.getFromNick(), msg.getTargetUserObjectId(), msg.getMsg1(),
                        intent);
            }
            // 广告红包公告栏目
            else if (msg.getType1() == FeedPushConstant.ADV_NOTICE) {
                Intent intent = new Intent(mContext, MessageActivity.class);// 跳转到消息列表
                showOtherNotify(mContext, msg.getFromNick(), msg.getTargetUserObjectId(), msg.getMsg1(),
                        intent);
            } else if (msg.getType1() == FeedPushConstant.INVITATION_NOTICE) {
                UserHelper.addExpWithOutLimit(mContext, Controller.INVITATION_EXP);
                Intent intent = new Intent(mContext, MessageActivity.class);// 跳转到消息列表
                showOtherNotify(mContext, msg.getFromNick(), msg.getTargetUserObjectId(), msg.getMsg1(),
                        intent);
            }
        }
    }

    public void showOtherNotify(Context context, String username, String targetObjectId,
                                String messageString, Intent intent) {
        boolean isAllow = MyApp.getInstance().getSpUtil().isAllowPushNotify();
        boolean isAllowVoice = MyApp.getInstance().getSpUtil().isAllowVoice();
        boolean isAllowVibrate = MyApp.getInstance().getSpUtil().isAllowVibrate();
        // 只给允许通知且作为接收者的当前用户展示
        if (isAllow) {
            if (UserHelper.getCurrentUser() != null
                    && UserHelper.getCurrentUser().getObjectId().equals(targetObjectId)) {
                NotifyManager.getInstance(context).showNotify(isAllowVoice, isAllowVibrate,
                        R.drawable.ic_launcher,
                        messageString, username, messageString, intent);
            }
        }
    }

    @Override
    public void onMessage(int messageType, int unReadNumber) {
        L.e(TAG, messageType, "" + unReadNumber);
    }

    @Override
    public void onRead(int messageType) {
        L.e(TAG, messageType);
    }

    @Override
    public void onNumberChange(int number) {
        L.e(TAG, number);
    }

    @Override
    public void onAdd(DMessage msg, int unReadNumber) {
    }

    /**
     * 通知所有监听者
     */
    public void notifyAllMsgs() {
        for (int i : new int[]{FeedPushConstant.TYPE_FEED, FeedPushConstant.TYPE_USER,
                FeedPushConstant.ADV_NOTICE, FeedPushConstant.INVITATION_NOTICE}) {
            List<DMessage> list = mDao.getUnReadMsg(i);
            int unReadNumber = list.size();
            if (mListeners != null && mListeners.size() != 0) {
                for (PushMsgHandler l : mListeners) {
                    l.onMessage(i, unReadNumber);
                }
            }
        }
    }

    /**
     * Notify listeners of the unread number of the given message type
     */
    public void notifyMessage(int messageType) {
        List<DMessage> list = mDao.getUnReadMsg(messageType);
        int unReadNumber = list.size();
        if (mListeners != null && mListeners.size() != 0) {
            for (PushMsgHandler l : mListeners) {
                l.onMessage(messageType, unReadNumber);
            }
        }
    }

    /**
     * Notify listeners that messages are read
     */
    public void notifyRead(int messageType) {
        if (mDao.getMessage(messageType) == null)
            return;
        if (mListeners != null && mListeners.size() != 0) {
            for (PushMsgHandler l : mListeners) {
                l.onRead(messageType);
            }
        }
    }

    /**
     * 通知所有监听者添加了新消息
     */
    public void notifyAdd(DMessage msg) {
        if (mListeners != null && mListeners.size() != 0) {
            for (PushMsgHandler l : mListeners) {
                l.onAdd(msg, mDao.getUnReadMsgNumber(msg.getType1()));
            }
        }
    }

    public void notifyNumberChange(int number) {
        if (mListeners != null && mListeners.size() != 0) {
            for (PushMsgHandler l : mListeners) {
                l.onNumberChange(number);
            }
        }
    }

    public ArrayList<PushMsgHandler> getListeners() {
        return mListeners;
    }

    public void setListeners(ArrayList<PushMsgHandler> mListeners) {
        this.mListeners = mListeners;
    }

    /**
     * Add listener to PushManager. When data changed, these listeners will be notified.
     */
    public void addListener(PushMsgHandler listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Remove listener from PushManager.
     */
    public void removeListener(PushMsgHandler listener) {
        mListeners.remove(listener);
    }

    public void inactivate() {
        NotifyManager.getInstance(mContext).cancelAll();
        isActive = false;
        mInstance = null;
        mDao = null;
        mListeners.clear();

    }

    public final void pushData(Context context, JSONObject data, JSONObject where, PushListener listener) {
        JSONObject params = new JSONObject();
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("data", data);
            if (where != null) {
                dataObj.put("where", where);
            }

            params.put("badge", 1);
            params.put("alert", "有新消息");
            params.put("sound", "default");

            params.put("data", dataObj);
            L.json(TAG, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("params", params);
        of.I(context).V(new This(context, 1, "api", "/8/push", requestMap), new XListener() {

            public final void onSuccess(V response) {
                if (listener != null)
                    listener.onSuccess();
            }

            public final void onFailure(int code, String msg) {
                if (listener != null)
                    listener.onFailure(code, msg);
                else
                    Log.e("BmobPush", "Push Message Error: " + msg);
            }
        });
    }
}
