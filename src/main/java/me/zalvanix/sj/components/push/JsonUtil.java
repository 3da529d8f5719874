/*
 * Turns a received push payload back into a DMessage using fastjson.
 */
package me.zalvanix.sj.components.push;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import me.zalvanix.sj.model.local.DMessage;

/**
 * Static helper for reading push payloads.
 */
public class JsonUtil {

    /**
     * 推送内容（DPush 发出的 json）转回 DMessage；解析不了时给出不属于任何用户的空消息，不返回 null
     */
    public static DMessage getMessage(String json) {
        DMessage msg;
        try {
            JSONObject object = JSON.parseObject(json);
            msg = object.toJavaObject(DMessage.class);
            // DMessage 的无参构造填入本机用户作发送者，这里以推送里的为准
            msg.setFromObjectId(object.getString("fromObjectId"));
            msg.setFromNick(object.getString("fromNick"));
        } catch (RuntimeException e) {
            msg = new DMessage();
        }
        // This applies to both the parsed message and the fallback one, so the returned target id
        // is never null.
        if (msg.getTargetUserObjectId() == null) {
            msg.setTargetUserObjectId("");
        }
        return msg;
    }
}
