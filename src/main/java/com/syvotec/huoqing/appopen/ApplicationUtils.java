/*
 * Application subclass that keeps a static reference to itself, checks the login state at startup
 * and tracks the most recently started activity. onCreate stores the instance and the application
 * context, sends a token check whose "2" response clears the login data and opens the login
 * screen, and then registers lifecycle callbacks that record each started activity's short class
 * name and instance in static fields. It also holds static OAID state, which is set from outside
 * and read back as an MD5 hash.
 */
package com.syvotec.huoqing.appopen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.LoginMainActivity;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.tools.AppUtils;

import java.io.InputStream;

import org.json.JSONObject;

//全局application
public class ApplicationUtils extends Application{
    //该类中可以保存全局使用的变量
    public static ApplicationUtils mApplication;
    /**
     * Updated on every activity start and left as is when activities stop, so it holds the last
     * activity that started.
     */
    public static Activity currentActivity;
    public static String currentActivityStr;
    private Context context;

    // OAID
    private static boolean isSupportOaid = true;
    private static String oaid;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        context = getApplicationContext();
        // The check is sent before the activity listener is registered; its reply arrives through
        // the request callback afterwards.
        isLogin(); //获取登录状态
        setActivityListener(); //监听当前活动
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        initJLibrary(base);
    }

    /**
     * Gives an empty string when no OAID was set; otherwise only the MD5 hash from AppUtils is
     * returned, never the raw value.
     */
    public static String getOaid() {
        if (oaid == null)
            return "";
        return AppUtils.md5(oaid);
    }

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }

    /**
     * The two-argument form replaces both the flag and the value; the one-argument form below
     * leaves any stored OAID unchanged.
     */
    public static void setIsSupportOaid(boolean isAvailable, String oaid) {
        isSupportOaid = isAvailable;
        ApplicationUtils.oaid = oaid;
    }

    public static void setIsSupportOaid(boolean isAvailable) {
        isSupportOaid = isAvailable;
    }

    private void initJLibrary(Context base) {
    }

    private void isLogin(){
        SharedPreferences sp = LocalStorageHelper.getStorage(this);
        String token = sp.getString("login_token", "");
        //得到的每一个参数都采用 HttpAuthToken.getStringArg("key","value")包装
        String loginKey = LoginHelper.GetLoginKey();
        Log.i(getPackageName(),"dasdasdaas");
        // Same endpoint and arguments as the adapter's check, with a missing token sent as an
        // empty string.
        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/Article/getArticleCategoryList",
                new String[]{HttpAuthToken.getStringArg("token_key",loginKey), HttpAuthToken.getStringArg("token",token)},
                new RequestInterface() {
                    //失败我们就不关心啦
                    @Override
                    public void failed(int statusCode) {
                    }
                    @Override
                    public void success(int statusCode, InputStream body) {
                        JSONObject responseJson = NetworkTools.streamToJson(body);
                        // Null bodies and failed requests both end here with no change to the
                        // login state.
                        if (responseJson == null) return;
                        String result = responseJson.toString();
                        Log.i(getPackageName(),"获取登录状态成功"+result);
                        // Parsing errors, including a missing "code" key, are dropped without a
                        // log.
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            String code= resultObject.getString("code");
                            //code为2时登录失效，清除登录信息并跳转登录页
                            if(code.equals("2")){
                                // Login data is cleared in two steps before the login screen
                                // opens, so that screen starts without a stored key.
                                LoginHelper.logoutAction(getApplicationContext());
                                LoginHelper.ClearLogin_key(getApplicationContext());
                                navigateTo(LoginMainActivity.class);
                            }
                        }catch (Exception e) {
                        }
                    }
                });
    }


    public void navigateTo(Class activity) {
        // Started from the application, outside any activity, so it opens in a new task.
        startActivity(new Intent(this, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    /**
     * Returns the application context stored in onCreate; it is null before onCreate runs.
     */
    public Context getContext(){
        return context;
    }

    private void setActivityListener(){
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity activity) {
                // getLocalClassName is relative to the package, so "activity.HomeItemMoreActivity"
                // splits on the escaped dot and keeps "HomeItemMoreActivity"; a name without a dot
                // is kept whole.
                String[] split = activity.getLocalClassName().split("\\.");
                currentActivityStr = split[split.length-1];
                currentActivity = activity;
                Log.i("Application","当前显示Activity为："+currentActivityStr);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }
}
