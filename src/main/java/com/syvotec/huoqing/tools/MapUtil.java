package com.syvotec.huoqing.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.syvotec.huoqing.appopen.ApplicationUtils;

/**
 * 调起第三方地图 App 导航（高德、百度、腾讯）
 * 坐标为国测局坐标（GCJ-02）。起点纬度、经度为 0 时从“我的位置”出发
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

    private static boolean isInstalled(String packageName) {
        try {
            ApplicationUtils.mApplication.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean hasStart(double slat, double slon) {
        return slat != 0 || slon != 0;
    }

    // 高德地图 路线规划（驾车）
    public static void openGaoDeNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        Uri.Builder builder = Uri.parse("androidamap://route").buildUpon()
                .appendQueryParameter("sourceApplication", AppUtils.getAppName(context));
        if (hasStart(slat, slon)) {
            builder.appendQueryParameter("slat", String.valueOf(slat))
                    .appendQueryParameter("slon", String.valueOf(slon))
                    .appendQueryParameter("sname", sname == null ? "" : sname);
        }
        builder.appendQueryParameter("dlat", String.valueOf(dlat))
                .appendQueryParameter("dlon", String.valueOf(dlon))
                .appendQueryParameter("dname", dname == null ? "" : dname)
                .appendQueryParameter("dev", "0")       // 0：坐标无需偏移（已是国测局坐标）
                .appendQueryParameter("t", "0");        // 0：驾车
        startMap(context, builder.build(), PN_GAODE_MAP);
    }

    // 百度地图 路线规划（驾车），coord_type=gcj02 由百度自己转换坐标
    public static void openBaiDuNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        Uri.Builder builder = Uri.parse("baidumap://map/direction").buildUpon();
        if (hasStart(slat, slon)) {
            builder.appendQueryParameter("origin", "latlng:" + slat + "," + slon + "|name:" + (sname == null ? "" : sname));
        }
        builder.appendQueryParameter("destination", "latlng:" + dlat + "," + dlon + "|name:" + (dname == null ? "" : dname))
                .appendQueryParameter("coord_type", "gcj02")
                .appendQueryParameter("mode", "driving")
                .appendQueryParameter("src", context.getPackageName());
        startMap(context, builder.build(), PN_BAIDU_MAP);
    }

    // 腾讯地图 路线规划（驾车）
    public static void openTencentMap(Context context, double slat, double slon, String sname,
                                      double dlat, double dlon, String dname) {
        Uri.Builder builder = Uri.parse("qqmap://map/routeplan").buildUpon()
                .appendQueryParameter("type", "drive");
        if (hasStart(slat, slon)) {
            builder.appendQueryParameter("from", sname == null ? "" : sname)
                    .appendQueryParameter("fromcoord", slat + "," + slon);
        } else {
            builder.appendQueryParameter("from", "我的位置")
                    .appendQueryParameter("fromcoord", "CurrentLocation");
        }
        builder.appendQueryParameter("to", dname == null ? "" : dname)
                .appendQueryParameter("tocoord", dlat + "," + dlon)
                .appendQueryParameter("referer", AppUtils.getAppName(context));
        startMap(context, builder.build(), PN_TENCENT_MAP);
    }

    private static void startMap(Context context, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
