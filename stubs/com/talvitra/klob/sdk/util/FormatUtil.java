// Stand-in for the klob SDK's FormatUtil: a file name without its extension.
package com.talvitra.klob.sdk.util;

public class FormatUtil {

    public static String getFileName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
