/*
 * Wraps the app's private SharedPreferences file app_local_storage, which holds the login token,
 * wxapp_id and the server base address. The context-free getters read through
 * ApplicationUtils.mApplication, so it must be set before they run.
 */
package com.syvotec.huoqing.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvotec.huoqing.appopen.ApplicationUtils;

public class LocalStorageHelper {

    public static SharedPreferences getStorage(Context context){
        return getStorage(context, "app_local_storage");
    }

    public static SharedPreferences getStorage(Context context, String name){
        return context.getSharedPreferences(name,Context.MODE_PRIVATE);
    }

    // 获取登录 token
    public static String getLoginToken(){
        SharedPreferences localStorage = LocalStorageHelper.getStorage(ApplicationUtils.mApplication.getContext());
        return localStorage.getString("login_token","");
    }

    public static String getLogin_wx_appId() {
        SharedPreferences localStorage = LocalStorageHelper.getStorage(ApplicationUtils.mApplication.getContext());
        return localStorage.getString("wxapp_id","");
    }


    public static void saveTokenUrl(String url){
        SharedPreferences localStorage = LocalStorageHelper.getStorage(ApplicationUtils.mApplication.getContext());
        SharedPreferences.Editor editor = localStorage.edit();
        editor.putString("token_url",url);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following getTokenUrl already sees the new address.
        editor.apply();
    }
    public static String getTokenUrlWeb(){
        SharedPreferences localStorage = LocalStorageHelper.getStorage(ApplicationUtils.mApplication.getContext());
        return localStorage.getString("token_url","");
    }
    public static String getTokenUrl(){
        SharedPreferences localStorage = LocalStorageHelper.getStorage(ApplicationUtils.mApplication.getContext());
        // Appends index.php/api/ with no separator, so the saved base needs its own trailing
        // slash: base B/ yields B/index.php/api/, to which callers add paths such as v1/logout.
        return localStorage.getString("token_url","")+"index.php/api/";
    }
}
