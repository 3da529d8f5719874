// Stand-in for the klob SDK's PixelUtil: dp to px from the display metrics.
package com.talvitra.klob.sdk.util.photo;

import android.content.res.Resources;

public class PixelUtil {

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
