// Stand-in for Bmob IM's BmobJsonUtil: reads a key of an IM push's JSON.
package cn.bmob.im.util;

import org.json.JSONObject;

public class BmobJsonUtil {

    /** The value as a string, or null when the key is missing or null. */
    public static String getString(JSONObject jo, String key) {
        return jo.isNull(key) ? null : jo.optString(key);
    }
}
