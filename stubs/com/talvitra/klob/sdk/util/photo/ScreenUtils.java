// Stand-in for the klob SDK's ScreenUtils: screen size in px and density, from the display metrics.
package com.talvitra.klob.sdk.util.photo;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The display density as a whole number (1 for mdpi, 2 for xhdpi, 3 for xxhdpi). */
    public static int getScreenScale() {
        return (int) Resources.getSystem().getDisplayMetrics().density;
    }
}
