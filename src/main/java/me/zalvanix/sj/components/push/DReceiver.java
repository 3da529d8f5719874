package me.zalvanix.sj.components.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.bmob.im.db.BmobDB;
import cn.bmob.im.inteface.EventListener;

import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.util.NetworkUtil;

import java.util.ArrayList;

import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.local.DMessage;

public class DReceiver extends BroadcastReceiver {
    private static final String TAG = "DReceiver";
    private static final String MESSAGE = "msg";
    public static ArrayList<EventListener> ehList = new ArrayList<EventListener>();
    public static String json = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getStringExtra(MESSAGE) != null) {
                String temp = intent.getStringExtra(MESSAGE);
                if (temp.equals(json))
                    return;
                json = temp;
                L.d(TAG, json);
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 将获取的msg经JSON解析封装为消息对象
        if (!TextUtils.isEmpty(json)) {
            if (json.contains(DPushConstant.DPUSH)) { // DPushConstant.DPUSH=dpush
                json = intent.getStringExtra(MESSAGE);
                if (NetworkUtil.isAvailable(context)) {
                    parseMessage(context, json);
                }
            }
        }
    }

    public void parseMessage(Context context, String jsonstr) {
        DMessage msg = JsonUtil.getMessage(jsonstr);
        if (msg.getTargetUserObjectId().equals(UserHelper.getUserId())) {// 判断是否为发送给本人的消息，不做多账号处理
            // 判断是否为黑名单用户
            if (!BmobDB.create(context, UserHelper.getUserId())
                    .isBlackUser(msg.getFromObjectId())) {
                msg.setReceiveTime(System.currentTimeMillis());
                L.e(TAG, "" + msg);
                FeedPushManager.getInstance(context).addMessage(msg);
            }
        }
    }
}
