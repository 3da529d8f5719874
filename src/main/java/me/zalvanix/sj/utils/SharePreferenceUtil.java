/*
 * Wraps one private SharedPreferences file, named by the caller, with typed getters and setters
 * for app settings, each under a fixed key. Unset flags read as true for first start, push, sound
 * and vibration, and as false for photo rotation; an unset version code reads as an empty string.
 * Setters write with apply, so the disk write happens in the background while later reads in this
 * process already see the new value. checkUpdate keeps the date of the last check in the same
 * file.
 */
package me.zalvanix.sj.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.v3.update.BmobUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SharePreferenceUtil {
    private SharedPreferences mSp;

    public SharePreferenceUtil(Context context, String name) {
        mSp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getVersionCode() {
        return mSp.getString("versionCode", "");
    }

    public void setVersionCode(String versionCode) {
        mSp.edit().putString("versionCode", versionCode).apply();
    }

    public boolean isFirstStart() {
        return mSp.getBoolean("firstStart", true);
    }

    public void setFirstStart(boolean firstStart) {
        mSp.edit().putBoolean("firstStart", firstStart).apply();
    }

    // 是否允许推送通知
    public boolean isAllowPushNotify() {
        return mSp.getBoolean("pushNotify", true);
    }

    public void setPushNotifyEnable(boolean isChecked) {
        mSp.edit().putBoolean("pushNotify", isChecked).apply();
    }

    // 是否允许声音
    public boolean isAllowVoice() {
        return mSp.getBoolean("voice", true);
    }

    public void setAllowVoiceEnable(boolean isChecked) {
        mSp.edit().putBoolean("voice", isChecked).apply();
    }

    // 是否允许震动
    public boolean isAllowVibrate() {
        return mSp.getBoolean("vibrate", true);
    }

    public void setAllowVibrateEnable(boolean isChecked) {
        mSp.edit().putBoolean("vibrate", isChecked).apply();
    }

    // 是否旋转照片
    public boolean needRotatePhoto() {
        return mSp.getBoolean("rotatePhoto", false);
    }

    public void setRotatePhoto(boolean isChecked) {
        mSp.edit().putBoolean("rotatePhoto", isChecked).apply();
    }

    /**
     * 检查更新，每天最多一次
     */
    public void checkUpdate(Context context) {
        // Comparing day strings makes the check run on the first call of each calendar day in the
        // device time zone, including the very first call, when no date is stored yet.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        if (!today.equals(mSp.getString("updateDate", ""))) {
            // The date is saved before the update call, so a check that fails is not retried the
            // same day.
            mSp.edit().putString("updateDate", today).apply();
            BmobUpdateAgent.forceUpdate(context);
        }
    }
}
