/*
 * Sends a push through the SDK's request manager. A JSON object with an "alert" field is built
 * from the message json, wrapped as {"data": {"data": ..., "where": where}} and sent under
 * "params" to "/8/push". Success and failure of the request are reported to the given
 * PushListener.
 */
package me.zalvanix.sj.components.push;

import android.content.Context;

import cn.bmob.v3.a.b.This;
import cn.bmob.v3.listener.PushListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.of;

import com.b.a.V;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知推送：json（DMessage，tag 为 dpush）原样作为推送内容，发给 where 匹配的设备，msg1 作提示文字（alert）。
 * 设备收到的 "msg" 就是这段 json，由 DReceiver 交给 JsonUtil.getMessage。
 */
public class DPush {

    public void push(Context context, String msg1, String json, JSONObject where, final PushListener listener) {
        JSONObject params = new JSONObject();
        try {
            JSONObject data = new JSONObject(json);
            data.put("alert", msg1);
            JSONObject dataObj = new JSONObject();
            dataObj.put("data", data);
            // A null where leaves the filter out of the request.
            if (where != null) {
                dataObj.put("where", where);
            }
            params.put("data", dataObj);
        } catch (JSONException e) {
            // If json does not parse, the listener fails at once with code 9015 and no request is
            // sent.
            listener.onFailure(9015, e.getMessage());
            return;
        }
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("params", params);
        of.I(context).V(new This(context, 1, "api", "/8/push", requestMap), new XListener() {

            @Override
            public void onSuccess(V response) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }
}
