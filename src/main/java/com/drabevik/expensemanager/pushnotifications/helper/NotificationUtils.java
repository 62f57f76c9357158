package com.drabevik.expensemanager.pushnotifications.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.pushnotifications.PushNotifications;

/**
 * Shows the app's status-bar notification. Every message reuses PushNotifications.NOTIFICATION_ID,
 * so a newer one replaces the previous.
 */
public class NotificationUtils {

    private Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    /**
     * Tapping the notification starts intent and dismisses the notification. Does nothing while
     * notifications are turned off in the preferences.
     */
    public void showNotificationMessage(String title, String message, Intent intent) {
        if (!AppPreferences.instance().canShowNotifications())
            return;

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(PushNotifications.NOTIFICATION_ID, builder.build());
    }
}
