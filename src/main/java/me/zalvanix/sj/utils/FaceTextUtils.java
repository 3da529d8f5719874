/*
 * Wraps text unchanged in a SpannableString and turns null into an empty string, so callers always
 * get a non-null result.
 */
package me.zalvanix.sj.utils;

import android.content.Context;
import android.text.SpannableString;

/**
 * 表情为 Unicode 字符，由 TextView 直接绘制
 */
public class FaceTextUtils {

    public static SpannableString toSpannableString(Context context, String text) {
        return new SpannableString(text == null ? "" : text);
    }
}
