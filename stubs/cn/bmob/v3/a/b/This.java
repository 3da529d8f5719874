// Stand-in for the Bmob data SDK's obfuscated request class cn.bmob.v3.a.b.This: one raw API request
// (method, path such as "/8/push", parameters), sent with cn.bmob.v3.requestmanager.of.
package cn.bmob.v3.a.b;

import android.content.Context;

import java.util.HashMap;

public class This {
    public final String path;
    public final HashMap<String, Object> params;

    public This(Context context, int method, String api, String path, HashMap<String, Object> params) {
        this.path = path;
        this.params = params;
    }
}
