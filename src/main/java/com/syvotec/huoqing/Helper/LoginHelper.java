/*
 * Keeps login state in the shared preferences file. saveLoginData stores the token and ids, flags
 * the push token for upload, records the account in the remembered-account lists, runs the
 * post-login setup and opens MainActivity. Remembered accounts are strings joined by splitStr:
 * isWeixin logins keep one key list, while phone logins keep two parallel lists pairing each phone
 * with its key, and getLoggedInList reads any of them back. Logout is split between
 * logoutNetAction, which reports it to the server using the stored token, and logoutAction, which
 * blanks that token locally, so the network call has to be made first.
 */
package com.syvotec.huoqing.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;

import com.syvotec.huoqing.MainActivity;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.OaidTools.OaidHelper;
import com.syvotec.huoqing.appopen.ApplicationUtils;
import com.tamsiree.rxkit.RxTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginHelper {

    private Context context;

    public LoginHelper(Context context){
        this.context = context;
    }


    public static void saveLoginData(Activity activity,String loginToken,String userId,String wxAppId,boolean isWeixin,String phone ){
        SharedPreferences localStorage = LocalStorageHelper.getStorage(activity);
        System.out.println("wxapp_id : "+wxAppId);
        System.out.println("userId : "+userId);

        SharedPreferences.Editor editor = localStorage.edit();
        editor.putString("login_token", loginToken);
        editor.putString("user_id",userId);
        editor.putString("wxapp_id",wxAppId);
        editor.putBoolean("needSendPushToken", true); // 登录后需要重新上传 pushToken
        editor.apply();

        // The login key read here is the one SaveLoginKey stored, and it becomes the account's
        // entry in the remembered lists.
        saveLoggedIn(activity, isWeixin , phone, GetLoginKey());

        if (MainActivity.Instance != null && MainActivity.survivalLink!=null){
            MainActivity.survivalLink.isConnect = true;
        }


        // AppLoginSuccessAction registers push, and that registration's callback uploads the token
        // only while needSendPushToken is true, so the flag has to be written above before this
        // call.
        AppLoginSuccessAction(activity);
        // 加载首页
        activity.startActivity(new Intent(activity, MainActivity.class));
        // finish() drops the login screen, so pressing back from MainActivity does not return to
        // it.
        activity.finish();
    }



    public static String login_method_mobile = "mobile";
    public static String login_method_weixin = "weixin";
    private static void saveLoggedIn(Activity activity,boolean isWexin, String loginName, String tokenKey){
        // 登录用户 存入本地缓存，用于在登录页面显示
        SharedPreferences localStorage = LocalStorageHelper.getStorage(activity);
        if (isWexin){
            // 处理多个WX用户已处理登录
            String items = localStorage.getString("login_wxTokenKeys","");
            String[] userKeys;
            // The explicit empty check matters: an empty string split on the separator gives one
            // empty entry, which would count as a stored key and add a leading separator.
            if (items.equals("")){
                userKeys = new String[0];
            }else {
                userKeys = items.split(splitStr);
            }
            boolean save = true;
            for (String userKey : userKeys) {
                if (tokenKey.equals(userKey)) {
                    save = false;
                    break;
                }
            }
            if (!save) return;

            // Appends with a separator only when entries exist: k1###k2 plus k3 becomes
            // k1###k2###k3, while an empty list becomes just k3.
            String saveValue = items + (userKeys.length>0? splitStr:"") + tokenKey;
            SharedPreferences.Editor editor = localStorage.edit();
            editor.putString("login_wxTokenKeys",saveValue);
            editor.apply();
        }else {
            String nameItems = localStorage.getString("login_userPhones","");
            String[] items;
            if (nameItems.equals("")){
                items = new String[0];
            }else {
                items = nameItems.split(splitStr);
            }

            String tokenKeyItems = localStorage.getString("login_userTokenKeys","");
            String[] tokenKeyArr;
            if (tokenKeyItems.equals("")){
                tokenKeyArr = new String[0];
            }else {
                tokenKeyArr = tokenKeyItems.split(splitStr);
            }

            boolean save = true;
            // The phone and key lists are parallel: entry i of one belongs with entry i of the
            // other, so they must keep equal counts. A phone already stored with a different key
            // is appended again as a new pair.
            for (int i=0; i<items.length; i++){
                if (items[i].equals(loginName) && tokenKeyArr[i].equals(tokenKey)){
                    save = false;
                    break;
                }
            }
            if (!save) return;

            String saveValue = nameItems + (items.length>0? splitStr:"") + loginName;
            // Both separators test the phone list's count, which keeps the two strings aligned
            // under that parallel rule.
            String saveTokenKeyValue = tokenKeyItems + (items.length>0? splitStr:"") + tokenKey;
            SharedPreferences.Editor editor = localStorage.edit();
            editor.putString("login_userPhones",saveValue);
            editor.putString("login_userTokenKeys",saveTokenKeyValue);
            editor.apply();
        }
    }


    public static List<String> getLoggedInList(Context context, String key){
        SharedPreferences localStorage = LocalStorageHelper.getStorage(context);
        String items = localStorage.getString(key,"");
        String[] userKeys;
        if (items.equals("")) {
            userKeys = new String[0];
        }
        else {
            userKeys = items.split(splitStr);
        }
        List<String> result = new ArrayList<String>();
        // Copies into an ArrayList because Arrays.asList is fixed-size, so callers can add or
        // remove entries in the returned list.
        result.addAll(Arrays.asList(userKeys));
        return result;
    }

    // 登录成功后的初始化操作
    public static void AppLoginSuccessAction(Context context){
        OaidHelper.getInstance().attachBaseContext(context);

        // 初始化推送。具体在 PushHelper实现
        PushHelper.initTencentPush(context);

        RxTool.init(context);
    }

    // 退出登录 操作
    public static void logoutAction(Context context){
        SharedPreferences localStorage = LocalStorageHelper.getStorage(context);
        SharedPreferences.Editor editor = localStorage.edit();
        // Only the token is blanked; the login key, user id, wxapp_id and remembered lists stay in
        // storage.
        editor.putString("login_token", "");
        editor.apply();
    }

    // 退出登录网络通知
    public static void logoutNetAction(Context context, Runnable success){
        // Sends the stored token, key, user id and wxapp_id. success runs only after a reply
        // arrives, and a failed request calls nothing, so the caller's follow-up does not run in
        // that case.
        NetRequest.encryptionRequest(
            LocalStorageHelper.getTokenUrl()+"v1/logout",
            new String[]{
                HttpAuthToken.getStringArg("token_key",GetLoginKey()),
                HttpAuthToken.getStringArg("token",LocalStorageHelper.getLoginToken()),
                HttpAuthToken.getStringArg("user_id",LocalStorageHelper.getStorage(context).getString("user_id","")),
                HttpAuthToken.getStringArg("wxapp_id",LocalStorageHelper.getLogin_wx_appId())
            }, new RequestInterface() {
                @Override
                public void success(int code, InputStream responseStream) {
                    String logoutResult = NetworkTools.streamToString(responseStream);
                    System.out.println("退出登录数据："+logoutResult);
                    success.run();
                }

                @Override
                public void failed(int code) {
                }
            });
    }

    public static void  ClearWebView(Context context){
        //清理Webview缓存数据
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager cookieManager =  CookieManager.getInstance();
        // From API 21 cookies are cleared and flushed through CookieManager; older systems need
        // the CookieSyncManager created above to sync the removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        // Also deletes the Web Storage data kept by WebView.
        WebStorage.getInstance().deleteAllData();
    }




    public static void SaveLoginKey(Activity activity, String key){
        System.out.println("保存秘钥");
        SharedPreferences localStorage = LocalStorageHelper.getStorage(activity);
        SharedPreferences.Editor editor = localStorage.edit();
        editor.putString("login_key", key);
        editor.apply();
    }

    /**
     * Empty when no key has been saved or after ClearLogin_key.
     */
    public static String GetLoginKey(){
        SharedPreferences localStorage = LocalStorageHelper.getStorage(ApplicationUtils.mApplication.getContext());
        return localStorage.getString("login_key","");
    }

    public static void ClearLogin_key(Context context){
        SharedPreferences localStorage = LocalStorageHelper.getStorage(context);
        SharedPreferences.Editor editor = localStorage.edit();
        editor.remove("login_key");
        editor.apply();
    }


    /**
     * Separator for the remembered-account strings; an entry that contains it would be split in
     * two on reading.
     */
    public final static String splitStr = "###";

}
