// Stand-in for the Bmob SDK's com.bmob.utils.BmobLog: logs through android.util.Log.
package com.bmob.utils;

import android.util.Log;

public class BmobLog {

    public static void i(String msg) {
        Log.i("BmobLog", msg);
    }
}
