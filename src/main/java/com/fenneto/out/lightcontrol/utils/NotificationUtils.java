/*
 * Wraps one NotificationCompat.Builder so callers chain setters and then build and post in one
 * call. The constructor gets the NotificationManager and, from Android O on, registers the "main"
 * channel the builder posts to. Flags are kept apart and ORed into the Notification after it is
 * built. The builder is reused, so a later getNotification keeps every setting made before it.
 */
package com.fenneto.out.lightcontrol.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * 通知构建：链式设置后 getNotification 生成并发出通知
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "main";
    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;
    /**
     * Starts at 0, so without a setFlags call the built notification's flags are left as the
     * builder made them.
     */
    private int flags;

    public NotificationUtils(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; on older releases NotificationCompat ignores the
            // channel id.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Light control", NotificationManager.IMPORTANCE_DEFAULT));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public NotificationUtils setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public NotificationUtils setTicker(String ticker) {
        builder.setTicker(ticker);
        return this;
    }

    public NotificationUtils setContent(RemoteViews views) {
        builder.setContent(views);
        return this;
    }

    public NotificationUtils setSound(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    public NotificationUtils setPriority(int priority) {
        builder.setPriority(priority);
        return this;
    }

    public NotificationUtils setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    /**
     * 生成通知并以 id 发出
     */
    public Notification getNotification(int id, String title, String content, int icon) {
        Notification notification = builder.setContentTitle(title).setContentText(content).setSmallIcon(icon).build();
        // ORed in, so flags the builder already set, such as the ongoing flag from setOngoing,
        // stay.
        notification.flags |= flags;
        // Posting with an id that is already shown replaces that notification.
        manager.notify(id, notification);
        return notification;
    }
}
