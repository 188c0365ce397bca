/*
 * Checks and requests Android runtime permissions, and also wraps battery-optimization and
 * wake-lock calls. runOnPermissionGranted stores the granted and denied callbacks under a request
 * code in two static maps before asking the system. The Activity's permission result must then be
 * passed to onRequestPermissionsResult here, which posts one callback to the main thread and drops
 * both entries. checkPermission narrows the list to the missing permissions and adapts a
 * PermissionCheckEvent onto that flow. All state is static and shared across activities.
 */
package com.syvotec.huoqing.PermissionGroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PermissionHelper {
    /**
     * Keyed by request code; an entry lives from the request until its result is handled.
     */
    private static Map<Integer, Runnable> mRunnableOnPermissionGranted = new Hashtable<>();
    private static Map<Integer, Runnable> mRunnableOnPermissionDenied = new Hashtable<>();
    /**
     * Incremented after each request so pending requests get distinct codes.
     */
    private static int mRequestCode = 0;
    public static PowerManager.WakeLock mWakeLock;


    /**
     * Returns true only if no permission is denied; with no permissions passed the loop is skipped
     * and the result is true.
     */
    public static boolean isPermissionGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static void runOnPermissionGranted(Activity activity,
                                              Runnable runnableOnGranted,
                                              Runnable runnableOnDenied,
                                              String... permissions) {
        if (isPermissionGranted(activity, permissions)) {
            // Even when already granted, the callback is posted rather than run inline, so it runs
            // later on the main thread.
            new Handler(Looper.getMainLooper()).post(runnableOnGranted);
        } else {
            // Hashtable rejects null values, so both runnables must be non-null or this put throws
            // NullPointerException.
            mRunnableOnPermissionGranted.put(mRequestCode, runnableOnGranted);
            mRunnableOnPermissionDenied.put(mRequestCode, runnableOnDenied);
            ActivityCompat.requestPermissions(activity, permissions, mRequestCode);
            mRequestCode++;
        }
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {
        // Codes not issued here are ignored, so results from other requests in the same Activity
        // pass through untouched.
        if (mRunnableOnPermissionGranted.containsKey(requestCode)) {
            boolean allGranted = true;
            // An empty result array counts as denied, as does any single denial: grantResults
            // {GRANTED, DENIED} runs the denied runnable.
            if (grantResults.length == 0) allGranted = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                }
            }

            if (allGranted) {
                new Handler(Looper.getMainLooper()).post(mRunnableOnPermissionGranted.get(requestCode));
            } else {
                new Handler(Looper.getMainLooper()).post(mRunnableOnPermissionDenied.get(requestCode));
            }

            // Both entries are removed whichever runnable ran, so each code is answered once.
            mRunnableOnPermissionGranted.remove(requestCode);
            mRunnableOnPermissionDenied.remove(requestCode);
        }
    }

    public static void checkPermission(Activity activity, PermissionCheckEvent event, String... permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked on its own so only missing ones are requested; with
            // CAMERA granted and RECORD_AUDIO missing, only RECORD_AUDIO is requested.
            if (!isPermissionGranted(activity, permission)) {
                list.add(permission);
            }
        }
        if (list.size() > 0) {

            String[] strings = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                strings[i] = list.get(i);
            }

            runOnPermissionGranted(activity, new Runnable() {
                @Override
                public void run() {
                    event.permissionSuccess();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    event.permissionFailed();
                }
            }, strings);
        } else {
            // When nothing is missing, success runs synchronously on the caller's thread, unlike
            // the posted path above.
            event.permissionSuccess();
        }

    }


    public static boolean isIgnoringBatteryOptimizations(Context context) {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Before API 23, or without a PowerManager, the result stays false.
        if (powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        System.out.println("白名单结果：" + isIgnoring);
        return isIgnoring;
    }


    public static void getIgnoringBatteryOptimizations(Context context) {
        // 设置忽略电池优化
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

        // The package URI makes the settings screen target this app.
        intent.setData(Uri.parse("package:" + context.getPackageName()));

        context.startActivity(intent);

    }


    public static void acquireWakeLock(Context context) {
        // Only one lock is held at a time; repeat calls while mWakeLock is set do nothing, so one
        // release undoes many acquires.
        if (null == mWakeLock) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");//获得系统电源管理org.androidwakeLock
            if (null != mWakeLock) {
                // Acquired without a timeout, so the CPU stays awake until releaseWakeLock runs.
                mWakeLock.acquire();
            }
        }
    }


    public static void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            // Cleared so a later acquireWakeLock creates a fresh lock.
            mWakeLock = null;
        }
    }

}
