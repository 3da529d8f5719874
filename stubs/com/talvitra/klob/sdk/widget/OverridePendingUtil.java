// Stand-in for the klob SDK's OverridePendingUtil: the window transitions for opening (in) and leaving (out) a
// screen, with the framework's fade animations.
package com.talvitra.klob.sdk.widget;

import android.app.Activity;

public class OverridePendingUtil {

    public static void in(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void out(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
