// Stand-in for the Bmob data SDK's obfuscated request queue cn.bmob.v3.requestmanager.of. Only "/8/push" is
// served: params {data: {data: payload, where: {...}}} (or {data: payload, where: {...}}) is delivered on
// this device as the README says, through the in-process server.
package cn.bmob.v3.requestmanager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.b.a.V;

import java.util.Map;

import cn.bmob.v3.LocalServer;
import cn.bmob.v3.a.b.This;
import cn.bmob.v3.listener.XListener;

public class of {
    private static of sInstance;
    private final Context mContext;

    private of(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized of I(Context context) {
        if (sInstance == null) sInstance = new of(context);
        return sInstance;
    }

    public void V(This request, final XListener listener) {
        Object p = request.params == null ? null : request.params.get("params");
        JSONObject params = p == null ? null : JSON.parseObject(p instanceof Map ? JSON.toJSONString(p) : p.toString());
        Object data = params == null ? null : params.get("data");
        JSONObject where = params == null ? null : params.getJSONObject("where");
        if (data instanceof JSONObject && ((JSONObject) data).containsKey("data")) {
            if (((JSONObject) data).containsKey("where")) where = ((JSONObject) data).getJSONObject("where");
            data = ((JSONObject) data).get("data");
        }
        final String error = !"/8/push".equals(request.path) ? "unsupported request " + request.path
                : data == null ? "push data is missing." : null;
        if (error == null) LocalServer.push(mContext, where, data instanceof String ? (String) data : JSON.toJSONString(data));
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) listener.onSuccess(new V());
                else listener.onFailure(9015, error);
            }
        });
    }
}
