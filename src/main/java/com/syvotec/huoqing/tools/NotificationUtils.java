/*
 * Shows one system notification per push payload. It makes sure the channel exists, converts the
 * NotificationBean into a notification Uri with toUri, lets NotificationControl turn that into the
 * MainActivity Intent, and wraps the Intent in a PendingIntent fired on tap. Because of this Uri
 * round trip, NotificationControl's parsing is the single place that decides which extras reach
 * MainActivity.
 */
package com.syvotec.huoqing.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.syvotec.huoqing.bean.NotificationBean;

/**
 * 把推送的透传消息显示为系统通知，点击后经 NotificationControl 打开对应界面
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "huoqing_message";
    private static final String CHANNEL_NAME = "消息通知";

    public static void showNotification(Context context, NotificationBean bean) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel again with the same id does not reset the user's settings for it,
            // so this runs on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }

        // 每条通知各自的 id，同时作为 PendingIntent 的 requestCode，互不覆盖
        int notificationId = (int) System.currentTimeMillis();
        Intent intent = NotificationControl.handleNotificationContent(context, toUri(bean));
        // FLAG_UPDATE_CURRENT replaces the extras when a PendingIntent with the same requestCode
        // already exists; FLAG_IMMUTABLE is added from Android M, where it first exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

        // Falls back to a platform chat icon when the application declares no icon, which reads as
        // 0.
        int icon = context.getApplicationInfo().icon;
        // A null title falls back to the app's label.
        String title = bean.getTitle() != null ? bean.getTitle() : AppUtils.getAppName(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(bean.getContent())
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(notificationId, builder.build());
    }

    // 推送内容 -> 通知跳转 Uri（格式见 NotificationControl）
    private static Uri toUri(NotificationBean bean) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(NotificationControl.SCHEME)
                .authority(NotificationControl.HOST)
                .appendQueryParameter(NotificationControl.KEY_TYPE, String.valueOf(bean.getType()));
        switch (bean.getType()) {
            case NotificationControl.TYPE_CHAT:
                put(builder, NotificationControl.KEY_USER_ID, String.valueOf(bean.getUser_id()));
                // For chat, a missing user_name falls back to the title; for articles, a missing
                // article_title does the same.
                put(builder, NotificationControl.KEY_USER_NAME, bean.getUser_name() != null ? bean.getUser_name() : bean.getTitle());
                break;
            case NotificationControl.TYPE_WEB:
                put(builder, NotificationControl.KEY_URL, bean.getUrl());
                break;
            case NotificationControl.TYPE_ARTICLE:
                put(builder, NotificationControl.KEY_ARTICLE_ID, bean.getArticle_id());
                put(builder, NotificationControl.KEY_ARTICLE_TITLE, bean.getArticle_title() != null ? bean.getArticle_title() : bean.getTitle());
                break;
        }
        return builder.build();
    }

    private static void put(Uri.Builder builder, String key, String value) {
        // Null values are left out of the Uri, so NotificationControl then gets null for them from
        // getQueryParameter.
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }
}
