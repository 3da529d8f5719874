// Stand-in for Bmob IM's BmobLog: logs through android.util.Log.
package cn.bmob.im.util;

import android.util.Log;

public class BmobLog {

    public static void i(String msg) {
        Log.i("BmobIM", msg);
    }
}
