/*
 * Registers the device with the Tencent push service after login and reports the resulting device
 * token to the server once per login. initTencentPush configures the vendor channels and
 * registers, and its success callback hands the token to sendPushToken. sendPushToken only sends
 * while needSendPushToken is true and clears that flag after the server answers code 1, so a
 * failed or rejected upload is retried on the next registration.
 */
package com.syvotec.huoqing.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {


    // 初始化推送
    public static void initTencentPush(Context context){
        // 启用厂商通道
        XGPushConfig.enableOtherPush(context, true);
        XGPushConfig.setMiPushAppId(context, "YOUR_MIPUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(context, "YOUR_MIPUSH_APP_KEY");

        XGPushConfig.setOppoPushAppId(context, "YOUR_OPPO_PUSH_APP_ID");
        XGPushConfig.setOppoPushAppKey(context, "YOUR_OPPO_PUSH_APP_KEY");

        XGPushConfig.setMzPushAppId(context, "YOUR_MZ_PUSH_APP_ID");
        XGPushConfig.setMzPushAppKey(context, "YOUR_MZ_PUSH_APP_KEY");

        XGPushConfig.enableDebug(context, true);
        // Registration is asynchronous; only onSuccess leads to an upload, and a failed
        // registration is just logged.
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
                // data is the device token; it is sent in its string form.
                PushHelper.sendPushToken(context, data.toString());
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }


    // 向服务器提交设备推送token
    public static void sendPushToken(Context context, String pushToken){


        String login_token = LocalStorageHelper.getLoginToken();
        System.out.println("提交pushToken 参数 push_token："+ pushToken);
        SharedPreferences localStorage = LocalStorageHelper.getStorage(context);

        // 判断是否需要上报 pushToken
        boolean needSendPushToken = localStorage.getBoolean("needSendPushToken", false);
        System.out.println("是否需要上报："+ needSendPushToken);
        // Returning here skips the request entirely; LoginHelper.saveLoginData sets the flag to
        // true, so without a fresh login nothing is sent.
        if (!needSendPushToken)
            return;
        NetRequest.encryptionRequest(
                LocalStorageHelper.getTokenUrl()+"v1/User/setPushToken",
                new String[]{
                        HttpAuthToken.getStringArg("token_key",LoginHelper.GetLoginKey()),
                        HttpAuthToken.getStringArg("token",login_token),
                        HttpAuthToken.getStringArg("user_id",LocalStorageHelper.getStorage(context).getString("user_id","")),
                        HttpAuthToken.getStringArg("app_type","0"),
                        HttpAuthToken.getStringArg("push_token",pushToken)
                }, new RequestInterface() {
                    @Override
                    public void success(int code, InputStream responseStream) {
                        JSONObject jsonObject = NetworkTools.streamToJson(responseStream);
                        System.out.println("提交pushToken 结果："+jsonObject.toString());
                        try {
                            // Only code 1 clears the flag. Any other code, a missing or
                            // non-integer code (the JSONException is printed), or a network
                            // failure leaves it true, so the next registration success sends
                            // again.
                            if (jsonObject.getInt("code") == 1){
                                localStorage.edit().putBoolean("needSendPushToken", false).apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void failed(int code) {
                        System.out.println("提交pushToken 失败："+code);
                    }
                });
    }

}
