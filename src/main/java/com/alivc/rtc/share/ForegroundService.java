/*
 * Runs as a foreground service only while something is bound to it. Binding posts a low-importance
 * notification and enters the foreground. Unbinding leaves the foreground and removes the
 * notification. On Android 10 and later, it declares the media-projection service type when it
 * enters the foreground.
 */
package com.alivc.rtc.share;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the app in the foreground, as Android requires, while a screen share is bound to it.
 */
public class ForegroundService extends Service {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "screen_share";

    @Override
    public IBinder onBind(Intent intent) {
        Notification.Builder builder;
        // Channels exist from Android 8, and there a notification must name one, so the channel is
        // created before the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Screen share",
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        Notification notification = builder.setSmallIcon(android.R.drawable.ic_menu_share)
                .setContentTitle("Screen sharing")
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        // The returned Binder has no methods; binding matters only for the foreground state it
        // starts.
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopForeground(true);
        // Returning false means onRebind is not called on later binds.
        return false;
    }
}
