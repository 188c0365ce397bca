// Stand-in for TPNS' XGPushManager: registers this device with the push service, which gives it a token (made once, then kept) and reports it to the callback and, as a FEEDBACK broadcast, to the app's XGPushBaseReceiver.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // The token is a random id made on the device, while TPNS issues its token from its
            // own server when the device registers.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        if (XGPushConfig.debug) {
            Log.d("XGPush", "registerPush token: " + token);
        }
        final String deviceToken = token;
        // Like the real service, the answer comes later, not within this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(deviceToken, 0);
                }
                Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
                intent.setPackage(app.getPackageName());
                intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
                intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, deviceToken);
                app.sendBroadcast(intent);
            }
        });
    }
}
