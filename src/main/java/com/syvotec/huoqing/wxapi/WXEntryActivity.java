/*
 * Connects the app to the WeChat SDK for login and sharing. The static methods `weichatLogin`,
 * `weichatShare` and `wechatSharePic` build an IWXAPI, store the caller's WXResponse in a static
 * field and send an auth or share request. WeChat then opens this activity, whose `onCreate` or
 * `onNewIntent` gives the intent to the SDK; the SDK calls `onResp`, which reports to the stored
 * callback and finishes. Because `mWXApi` and `wxResponse` are static and shared, one of the
 * static methods must run before the response arrives.
 */
package com.syvotec.huoqing.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.syvotec.huoqing.PermissionGroup.PermissionHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    /**
     * Each static method and each `initView` call replaces this with a new instance.
     */
    private static IWXAPI mWXApi;  //微信接口
    /**
     * Holds only the most recent request's callback, so a later request replaces one still waiting
     * for its response.
     */
    private static WXResponse wxResponse;
    private static Context currentContext;

    /**
     * `weichatLogin` passes this to `failed()` as the string "0" when WeChat is not installed.
     */
    public static final int wx_not_wx_flag = 0;  //当手机没有安装微信的时候返回0

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        //得到微信api
        mWXApi = WXAPIFactory.createWXAPI(this, WXString.wx_app_id);
        // `handleIntent` reads the intent WeChat started the activity with and calls `onReq` or
        // `onResp` on this instance.
        mWXApi.handleIntent(getIntent(), this);
        mWXApi.registerApp(WXString.wx_app_id);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without `setIntent`, `getIntent()` in `initView` would still return the intent from the
        // first launch.
        setIntent(intent);
        initView();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onFinish, errCode = " + baseResp.errCode + "，" +
                " 结果：" + baseResp);

        Log.i(getCallingPackage(),"有回调了，类型为：" + baseResp.getType());

        //分享
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Only these three codes reach the callback; any other errCode calls neither method,
            // but the activity still finishes. Denied and cancelled both call `failed(null)`, so
            // the caller cannot tell them apart.
            switch (baseResp.errCode){
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.i(getCallingPackage(),"拒绝了哦");
                    wxResponse.failed(null);
                    //拒绝了
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.i(getCallingPackage(),"取消了哦");
                    wxResponse.failed(null);
                    //取消了
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Log.i(getCallingPackage(),"成功了哦");
                    wxResponse.success(null);
                    //成功了
                    break;
            }
            finish();
        }else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {

            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast is done only on the OK branch of an auth-type response; the auth code
                // is returned as `{"code": ...}`.
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                try {
                    wxResponse.success(new JSONObject().put("code", authResp.code));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // For a code in `needReEmpower`'s list, a new auth request is sent with the same
                // stored callback instead of reporting failure.
                if (needReEmpower(baseResp.errCode)){
                    loginEmpower();
                }else {
                    // The numeric code is sent as a string, for example -4 becomes "-4".
                    wxResponse.failed(baseResp.errCode + "");
                }
            }
            finish();

        }

    }

    //是否需要重新授权
    private Boolean needReEmpower(int errCode){
        // The list holds one code, 42007, so every other code gives false.
        int[] empowerFailedCodes = {42007};
        for (int i = 0;i < empowerFailedCodes.length;i++){
            if (empowerFailedCodes[i] == errCode) return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Passes permission results on to PermissionHelper so its pending permission requests
        // receive them.
        PermissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    //检查微信是否存在
    public static boolean checkWeichatExist(Context context){
        // 判断是否安装微信
        mWXApi = WXAPIFactory.createWXAPI(context, WXString.wx_app_id);
        // Also replaces the shared `mWXApi` with a new instance bound to the given context.
        return mWXApi.isWXAppInstalled();
    }

    //登陆微信
    public static void weichatLogin(Context context, WXResponse response){

        // The application context is stored instead of the caller's context, so a passed-in
        // Activity is not kept alive by this static field.
        currentContext = context.getApplicationContext();
        wxResponse = response;

        // When WeChat is missing, the callback gets "0" and no request is sent.
        if (!checkWeichatExist(context)){
            wxResponse.failed(wx_not_wx_flag + "");
            return;
        }
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWXApi = WXAPIFactory.createWXAPI(context, WXString.wx_app_id);
        loginEmpower();
    }

    //登陆授权
    private static void loginEmpower(){
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user-info authorization; the state is a fixed string sent with the
        // request.
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        // The result comes back later through `onResp` as a COMMAND_SENDAUTH response.
        mWXApi.sendReq(req);
    }

    /**
     * 分享到微信
     *
     * @param flag    0微信好友1微信朋友圈
     */
    public static void weichatShare(Context context, int flag,
                                    String url, Bitmap icon, String title, String desc, WXResponse response) {

        mWXApi = WXAPIFactory.createWXAPI(context, WXString.wx_app_id);
        wxResponse = response;
        // Unlike login, a missing WeChat returns here without calling the callback.
        if (!checkWeichatExist(context)) return;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.setThumbImage(icon);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as this request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A flag of 0 sends to a chat session; any other value, not only 1, sends to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mWXApi.sendReq(req);
    }

    /**
     * 微信分享图片集合
     **/
    public static void wechatSharePic(Context context, int flag, Bitmap thumb,
                                      String pic, WXResponse response) {
        mWXApi = WXAPIFactory.createWXAPI(context, WXString.wx_app_id);
        wxResponse = response;

        WXMediaMessage msg;
        WXImageObject imgObj;
        // A file path, when given, supplies the image; otherwise the `thumb` bitmap itself is the
        // image. `thumb` is scaled below in both cases, so it must not be null.
        if (pic != null) {
            imgObj = new WXImageObject();
            imgObj.setImagePath(pic);
        } else {
            imgObj = new WXImageObject(thumb);
        }
        msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The message keeps a 200x200 copy as its thumbnail; the caller's bitmap is left as it is.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 200, 200, true);
        msg.setThumbImage(thumbBmp);
        // `createScaledBitmap` can return the same object when the bitmap is already 200x200, so
        // this check keeps the caller's bitmap from being recycled.
        if (thumbBmp != thumb) thumbBmp.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = Long.toString(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mWXApi.sendReq(req);
    }
}
