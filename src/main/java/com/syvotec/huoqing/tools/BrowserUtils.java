/*
 * Builds a browsable ACTION_VIEW intent for the url and starts it, showing a toast instead of
 * crashing when no app can handle it.
 */
package com.syvotec.huoqing.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syvotec.huoqing.Utils.ToastUtils;

/**
 * 用外部浏览器打开网址
 */
public class BrowserUtils {
    public static void startBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.normalToast(context, "没有找到可以打开链接的浏览器");
        }
    }
}
