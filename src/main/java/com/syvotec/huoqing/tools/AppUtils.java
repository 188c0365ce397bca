/*
 * Static helpers around the running app: version and label lookups from PackageManager, a
 * notification-permission check that can send the user to system settings, a foreground test, and
 * unwrapping a Context to its Activity. None of them keep state; each call queries the system
 * afresh.
 */
package com.syvotec.huoqing.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.syvotec.huoqing.NetRequestGroup.Encryption.Md5Utils;

import java.util.List;

/**
 * App 信息相关工具
 */
public class AppUtils {

    /**
     * Asks PackageManager about this app's own package with no extra flags; it returns null only
     * when the lookup throws NameNotFoundException, which the two callers below turn into
     * defaults.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 版本号
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 stands in when the package info is unavailable.
        return info == null ? 0 : info.versionCode;
    }

    // 版本名
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns an empty string instead of null whether the package info or only its versionName
        // is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    // 应用名
    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // getApplicationLabel returns a CharSequence; String.valueOf turns it into a plain String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
    }

    public static String md5(String str) {
        return Md5Utils.md5(str);
    }

    /**
     * 检查通知权限，未开启时提示前往设置打开
     * @return 通知是否已开启
     */
    public static boolean checkNotificationEnable(final Activity activity) {
        // Returns at once when notifications are on; otherwise it shows the dialog and returns
        // false without waiting for the user's choice.
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setTitle("通知权限")
                .setMessage("通知权限未开启，将收不到消息提醒，是否前往设置开启？")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // From Android O the per-app notification settings screen exists and takes
                        // the package as an extra; older versions open the app details page
                        // through a package: Uri.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        } else {
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                        }
                        activity.startActivity(intent);
                    }
                })
                .show();
        return false;
    }

    // 当前 App 是否在后台（本进程不是前台进程）
    public static boolean applicationIsBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is treated as background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches on a process name equal to the package name, so only the main process
            // counts; finding no match also means background.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    // 从 Context（可能是包装过的）中找到 Activity，找不到返回 null
    public static Activity findActivity(Context context) {
        // Follows getBaseContext while the context is a ContextWrapper; an Activity is itself a
        // ContextWrapper, so it is caught on the way, and reaching a base that is not a wrapper
        // ends with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
