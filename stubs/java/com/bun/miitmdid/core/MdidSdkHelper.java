// Stand-in for MSA's MdidSdkHelper (miit_mdid): the device-id service. A supported device answers 0 and then, on the main thread, gives its OAID through the listener; an unsupported one answers INIT_ERROR_DEVICE_NOSUPPORT and nothing else.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    public static final int INIT_OK = 0;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /** What this device is: tests may change both before InitSdk. */
    public static boolean deviceSupported = true;
    /** The device's OAID; null: one is made on first use and kept in SharedPreferences "mdid". */
    public static String deviceOaid = null;

    public static int InitSdk(Context context, boolean isDebug, final IIdentifierListener listener) {
        if (!deviceSupported) {
            if (isDebug) {
                Log.d("MdidSdk", "device not supported");
            }
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        final String oaid = deviceOaid != null ? deviceOaid : storedOaid(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(true, new IdSupplier() {
                    private boolean shut;

                    @Override
                    public String getOAID() {
                        return shut ? "" : oaid;
                    }

                    @Override
                    public void shutDown() {
                        shut = true;
                    }
                });
            }
        });
        return INIT_OK;
    }

    private static String storedOaid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("mdid", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            // A random UUID kept in preferences, whereas the real MSA service reads the device's
            // identifier from the phone's vendor system.
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        return oaid;
    }
}
