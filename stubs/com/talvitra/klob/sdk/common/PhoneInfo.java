// Stand-in for the klob SDK's PhoneInfo: a stable id for this device (ANDROID_ID, or an id kept in prefs).
package com.talvitra.klob.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class PhoneInfo {

    public static String getDeviced(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("klob_phone", Context.MODE_PRIVATE);
            id = sp.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                sp.edit().putString("device_id", id).commit();
            }
        }
        return id;
    }
}
