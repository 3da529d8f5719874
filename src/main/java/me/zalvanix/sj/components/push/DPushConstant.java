package me.zalvanix.sj.components.push;

public class DPushConstant {

    public static final String DPUSH = "dpush";
    public static final String DPUSH_KEY_TARGETUSER_OBJECT_ID = "targetUserObjectId";

    public DPushConstant() {
    }
}
