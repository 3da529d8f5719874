// Stand-in for Bmob IM's BmobNotifyManager: shows a notification that opens the given intent (a channel per
// sound/vibration choice on Android 8+).
package cn.bmob.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BmobNotifyManager {
    private static final int NOTIFY_ID = 0;
    private static BmobNotifyManager sInstance;
    private final Context mContext;

    private BmobNotifyManager(Context context) {
        mContext = context;
    }

    public static synchronized BmobNotifyManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new BmobNotifyManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void showNotify(boolean isAllowVoice, boolean isAllowVibrate, int icon, String ticker, String title,
                           String text, Class<?> cls) {
        showNotifyWithExtras(isAllowVoice, isAllowVibrate, icon, ticker, title, text, new Intent(mContext, cls));
    }

    public void showNotifyWithExtras(boolean isAllowVoice, boolean isAllowVibrate, int icon, String ticker,
                                     String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            String id = "bmob_im_" + (isAllowVoice ? 1 : 0) + (isAllowVibrate ? 1 : 0);
            NotificationChannel channel = new NotificationChannel(id, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT);
            if (!isAllowVoice) channel.setSound(null, null);
            channel.enableVibration(isAllowVibrate);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(mContext, id);
        } else {
            builder = new Notification.Builder(mContext).setDefaults((isAllowVoice ? Notification.DEFAULT_SOUND : 0)
                    | (isAllowVibrate ? Notification.DEFAULT_VIBRATE : 0));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setSmallIcon(icon).setTicker(ticker).setContentTitle(title).setContentText(text)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, intent, flags));
        manager.notify(NOTIFY_ID, builder.build());
    }
}
