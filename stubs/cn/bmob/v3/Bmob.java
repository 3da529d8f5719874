// Stand-in for the Bmob data SDK's Bmob: initialize opens the in-process server's store under the app's files dir.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {

    /**
     * appId is ignored here, unlike the SDK, which needs it.
     */
    public static void initialize(Context context, String appId) {
        LocalServer.get(context);
    }
}
