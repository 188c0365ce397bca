/*
 * Writes debug text to Logcat under one fixed tag.
 */
package com.syvotec.huoqing.ChatUIGroup.util;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {
    private static final String TAG = "huoqing";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
