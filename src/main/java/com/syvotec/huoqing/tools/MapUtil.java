/*
 * Checks whether each of three map apps is installed and launches its route-planning screen
 * through a deep-link Uri aimed at that app's package. The install checks go through
 * ApplicationUtils.mApplication, so that field must be set before they run. Each open method
 * builds its own query, then startMap sends an ACTION_VIEW intent without catching a missing app,
 * so checking the matching is...Installed method first avoids an ActivityNotFoundException.
 */
package com.syvotec.huoqing.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.syvotec.huoqing.appopen.ApplicationUtils;

/**
 * 调起第三方地图 App 导航（高德、百度、腾讯）
 * 坐标为国测局坐标（GCJ-02），从“我的位置”出发
 */
public class MapUtil {

    public static final String PN_GAODE_MAP = "com.autonavi.minimap";
    public static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    public static final String PN_TENCENT_MAP = "com.tencent.map";

    public static boolean isGdMapInstalled() {
        return isInstalled(PN_GAODE_MAP);
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled(PN_BAIDU_MAP);
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled(PN_TENCENT_MAP);
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that is read as not
     * installed.
     */
    private static boolean isInstalled(String packageName) {
        try {
            ApplicationUtils.mApplication.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 高德地图 路线规划（驾车），从“我的位置”出发
    public static void openGaoDeNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        // appendQueryParameter percent-encodes each value, so names containing spaces or Chinese
        // text reach the map app intact.
        startMap(context, Uri.parse("androidamap://route").buildUpon()
                .appendQueryParameter("sourceApplication", AppUtils.getAppName(context))
                .appendQueryParameter("dlat", String.valueOf(dlat))
                .appendQueryParameter("dlon", String.valueOf(dlon))
                .appendQueryParameter("dname", dname)
                .appendQueryParameter("dev", "0")       // 0：坐标无需偏移（已是国测局坐标）
                .appendQueryParameter("t", "0")         // 0：驾车
                .build(), PN_GAODE_MAP);
    }

    // 百度地图 路线规划（驾车），coord_type=gcj02 由百度自己转换坐标
    public static void openBaiDuNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        startMap(context, Uri.parse("baidumap://map/direction").buildUpon()
                .appendQueryParameter("destination", "latlng:" + dlat + "," + dlon + "|name:" + dname)
                .appendQueryParameter("coord_type", "gcj02")
                .appendQueryParameter("mode", "driving")
                .appendQueryParameter("src", context.getPackageName())
                .build(), PN_BAIDU_MAP);
    }

    // 腾讯地图 路线规划（驾车）
    public static void openTencentMap(Context context, double slat, double slon, String sname,
                                      double dlat, double dlon, String dname) {
        startMap(context, Uri.parse("qqmap://map/routeplan").buildUpon()
                .appendQueryParameter("type", "drive")
                .appendQueryParameter("from", "我的位置")
                .appendQueryParameter("fromcoord", "CurrentLocation")
                .appendQueryParameter("to", dname)
                .appendQueryParameter("tocoord", dlat + "," + dlon)
                .appendQueryParameter("referer", AppUtils.getAppName(context))
                .build(), PN_TENCENT_MAP);
    }

    private static void startMap(Context context, Uri uri, String packageName) {
        // setPackage limits the intent to the named app; if that app is missing, startActivity
        // throws instead of falling back to another handler.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(packageName));
    }
}
