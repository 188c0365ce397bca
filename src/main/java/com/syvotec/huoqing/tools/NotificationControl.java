/*
 * Defines the notification Uri's scheme, host, parameter names and type codes, which
 * NotificationUtils shares, and turns such a Uri into an Intent for MainActivity. Only the type
 * parameter is always read; the other parameters are copied into extras according to it, and any
 * other type leaves only notificationStartKey.
 */
package com.syvotec.huoqing.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syvotec.huoqing.MainActivity;

/**
 * 通知的跳转内容。通知（及推送的深链）带的 Uri 形如：
 * huoqing://notification?type=0&user_id=12&user_name=张三     聊天
 * huoqing://notification?type=1&url=https%3A%2F%2F...          网页
 * huoqing://notification?type=3&article_id=5&article_title=... 文章
 * 转成打开 MainActivity 的 Intent，由 MainActivity 按 notificationStartKey 打开对应界面
 */
public class NotificationControl {

    public static final String SCHEME = "huoqing";
    public static final String HOST = "notification";

    // Uri 参数名（与推送内容 NotificationBean 的字段同名）
    public static final String KEY_TYPE = "type";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_URL = "url";
    public static final String KEY_ARTICLE_ID = "article_id";
    public static final String KEY_ARTICLE_TITLE = "article_title";

    // 类型：0 聊天，1 网页，3 文章详情
    public static final int TYPE_CHAT = 0;
    public static final int TYPE_WEB = 1;
    public static final int TYPE_ARTICLE = 3;

    public static Intent handleNotificationContent(Context context, Uri uri) {
        Intent intent = new Intent(context, MainActivity.class);
        // 已打开的 MainActivity 由 onNewIntent 接收
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A missing or non-numeric type becomes -1, which matches no case, so the intent carries
        // only notificationStartKey=-1.
        int type = parseInt(uri.getQueryParameter(KEY_TYPE), -1);
        intent.putExtra("notificationStartKey", type);
        switch (type) {
            case TYPE_CHAT:
                // user_id is parsed as an int with 0 as the default; user_name is passed through
                // as it is and may be null.
                intent.putExtra("intent_user_id", parseInt(uri.getQueryParameter(KEY_USER_ID), 0));
                intent.putExtra("intent_user_name", uri.getQueryParameter(KEY_USER_NAME));
                break;
            case TYPE_WEB:
                intent.putExtra("url", uri.getQueryParameter(KEY_URL));
                break;
            case TYPE_ARTICLE:
                intent.putExtra("article_id", uri.getQueryParameter(KEY_ARTICLE_ID));
                intent.putExtra("article_title", uri.getQueryParameter(KEY_ARTICLE_TITLE));
                break;
        }
        return intent;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for malformed text, so
     * both cases end at defaultValue.
     */
    private static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
