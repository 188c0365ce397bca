// Stand-in for TPNS' XGPushConfig: the push service's settings, kept in its own SharedPreferences ("tpush_config"); debug turns on the service's log.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static final String PREFS = "tpush_config";
    static boolean debug = false;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
        put(context, "debug", String.valueOf(enable));
    }

    /** Vendor channels (Xiaomi, OPPO, Meizu): the stand-in service stores them; it has no vendor channel to open. */
    public static void enableOtherPush(Context context, boolean enable) {
        put(context, "other_push", String.valueOf(enable));
    }

    public static void setMiPushAppId(Context context, String appId) {
        put(context, "mi_app_id", appId);
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        put(context, "mi_app_key", appKey);
    }

    public static void setOppoPushAppId(Context context, String appId) {
        put(context, "oppo_app_id", appId);
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
        put(context, "oppo_app_key", appKey);
    }

    public static void setMzPushAppId(Context context, String appId) {
        put(context, "mz_app_id", appId);
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        put(context, "mz_app_key", appKey);
    }

    private static void put(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
