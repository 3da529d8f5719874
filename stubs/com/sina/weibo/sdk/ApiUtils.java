/*
 * Stand-in for the Weibo SDK's ApiUtils: the Weibo client is not on this device, so no calling package carries its
 * signature.
 */
package com.sina.weibo.sdk;

import android.content.Context;

public class ApiUtils {

    public static boolean validateWeiboSign(Context context, String pkgName) {
        return false;
    }
}
