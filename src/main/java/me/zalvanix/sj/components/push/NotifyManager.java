/*
 * Posts status bar notifications using the application context. Each call takes the next id from a
 * counter, so a new notification gets its own id instead of replacing the last one. The same id is
 * the PendingIntent request code. Sound and vibration follow the two flags, and tapping opens the
 * intent and dismisses the notification.
 */
package me.zalvanix.sj.components.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * 通知栏消息，每条一个通知，点击打开 intent
 */
public class NotifyManager {
    private static NotifyManager mInstance;
    private Context mContext;
    private NotificationManager mManager;
    /**
     * Counts the notifications shown since the instance was created; it starts at 0, so the first
     * id is 1.
     */
    private int mId;

    private NotifyManager(Context context) {
        mContext = context.getApplicationContext();
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized NotifyManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotifyManager(context);
        }
        return mInstance;
    }

    public void showNotify(boolean allowVoice, boolean allowVibrate, int icon, String ticker, String title,
                           String content, Intent intent) {
        int id = ++mId;
        // NEW_TASK is needed because the activity is started from the application context, outside
        // any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Distinct request codes keep the PendingIntents apart. With one shared code,
        // FLAG_UPDATE_CURRENT would overwrite the extras of earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int defaults = 0;
        if (allowVoice) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (allowVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        Notification notification = new NotificationCompat.Builder(mContext).setSmallIcon(icon).setTicker(ticker)
                .setContentTitle(title).setContentText(content).setContentIntent(pendingIntent)
                .setDefaults(defaults).setAutoCancel(true).setWhen(System.currentTimeMillis()).build();
        mManager.notify(id, notification);
    }

    public void cancelAll() {
        mManager.cancelAll();
    }
}
