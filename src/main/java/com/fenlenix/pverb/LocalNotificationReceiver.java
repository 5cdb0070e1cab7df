/*
 * Receives the reminder alarm and posts a notification that opens MainActivity. For the reminder
 * ID it then reschedules itself with one fewer exposure until the count runs out. The intent
 * carries the notification ID and the remaining exposures. MainActivity.scheduleReminder builds
 * that intent, and getRepeatIntervalSeconds supplies the gap between repeats.
 */
package com.fenlenix.pverb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.quiz.AppConfig;
import app.quiz.AppSession;
import app.quiz.ProgressManager;

public class LocalNotificationReceiver extends BroadcastReceiver {
    public static String LOG_TAG = LocalNotificationReceiver.class.getSimpleName();
    /**
     * Extra keys read in onReceive and written by MainActivity.buildReminderIntent.
     */
    public static String EXTRA_NOTIF_ID = "ia_notif_id";
    public static String EXTRA_EXPOSURES = "ia_exposures";

    public static int REMINDER_REQUEST_CODE = 1;

    /**
     * 7 seconds in fast-reminder mode, otherwise one day: 24 × 60 × 60 = 86400 seconds.
     */
    public static int getRepeatIntervalSeconds(){
        if(AppConfig.isFastReminder){
            return 7;
        }else {
            return 24 * 60 * 60;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCompat.Builder builder;
        NotificationManager notificationManager;
        PendingIntent pendingIntent;
        Notification notification;
        Bitmap largeIcon;
        String message;
        int id;
        int exposures;
        id = intent.getIntExtra(EXTRA_NOTIF_ID,0);
        // The stored count includes this delivery, so one is taken off, and a missing extra
        // defaults to 1, which ends the chain. An intent carrying 7 yields 6 and reschedules; one
        // carrying 1 yields 0 and stops.
        exposures = intent.getIntExtra(EXTRA_EXPOSURES, 1) - 1;
        ProgressManager progressManager = ProgressManager.getInstance();
        int countReadyForReview = progressManager.countAtLevel(AppSession.getInstance().getServerTime());

        // intent to 'unpack' notification
        Intent main = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity instead of stacking a
        // new one on top of it.
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        message = "Time to practice!";
        // A SecurityException while building or posting is swallowed, and the reschedule below
        // still runs.
        try{
            builder = new NotificationCompat.Builder(context).
                    setContentTitle(context.getString(R.string.app_name)).
                    setContentText(message).
                    setSmallIcon(R.mipmap.ic_launcher).
                    setLargeIcon(largeIcon).
                    setTicker(message).
                    setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).
                    setContentIntent(pendingIntent);
            // From Android 8 on a notification shows only on a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose ID already exists makes no duplicate, so this runs on
                // every delivery.
                NotificationChannel channel = new NotificationChannel("reminders", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                builder.setChannelId("reminders");
            }
            notification = builder.build();

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an ID already in use replaces the earlier notification that has that
            // ID.
            notificationManager.notify(id, notification);
        }catch (SecurityException se){
        }
        // reschedule a repeating notification
        if (id == REMINDER_REQUEST_CODE) {
            if(exposures > 0)
                MainActivity.scheduleReminder(context, id, getRepeatIntervalSeconds(), exposures);
        }
    }
}
