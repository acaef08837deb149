/*
 * Posts the daily review reminder when its alarm fires. On Android 8 and later it first makes sure
 * the notification channel exists. It then shows a notification that opens SplashActivity when
 * tapped. It sets the next alarm only while the REMINDER_NOTIF preference is on.
 */
package com.talleza.app.leitner_box;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talleza.app.leitner_box.activity.SplashActivity;

/**
 * The daily review reminder (G.scheduleReminder): posts the reminder, which opens the app, and
 * sets the alarm for the next day.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "review_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8. Creating a channel whose id already
        // exists does not make a second one, so this can run on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_IMMUTABLE is needed when targeting newer Android versions, and nothing needs to
        // change this intent.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Id 1 is fixed, so a reminder still showing is replaced rather than stacked. Auto-cancel
        // removes it once tapped.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
        // If the preference is off, no next alarm is set, so the daily chain stops after this
        // reminder.
        if (G.prefs.getBoolean("REMINDER_NOTIF", false)) G.scheduleReminder();
    }
}
