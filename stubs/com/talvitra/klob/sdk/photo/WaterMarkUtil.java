// Stand-in for the klob SDK's WaterMarkUtil: whether PhotoOperate.operate also puts the watermark on pictures.
package com.talvitra.klob.sdk.photo;

public class WaterMarkUtil {

    public static boolean isWaterMark = false;
}
