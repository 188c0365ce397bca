/*
 * Sends WeChat Pay requests and passes their results back. `startWXPayRequest` stores the callback
 * and creates and registers an IWXAPI, then `sendWXPay` builds a PayReq from the caller's order
 * fields and sends it. WeChat then opens this activity, which gives the intent to the SDK;
 * `onResp` turns a pay result into `success` or `failed` and finishes. `mWXApi` and `wxResponse`
 * are static, so `startWXPayRequest` must run before the result arrives.
 */
package com.syvotec.huoqing.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syvotec.huoqing.PermissionGroup.PermissionHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

	private static WXResponse wxResponse;

	private static IWXAPI mWXApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		initView();
    }

	private void initView() {
		mWXApi = WXAPIFactory.createWXAPI(this, WXString.wx_app_id);
		// `handleIntent` reads the intent WeChat opened the activity with and calls `onResp` on
		// this instance.
		mWXApi.handleIntent(getIntent(), this);
		mWXApi.registerApp(WXString.wx_app_id);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This keeps `initView`'s `getIntent()` on the newest intent.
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

		// Only pay-type responses reach the callback; any other type just finishes.
		if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            Log.i(getCallingPackage(),"微信支付结果错误码：" + baseResp.errCode);
			JSONObject result = new JSONObject();
			try {
				result.put("errCode",baseResp.errCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK){
                // On success the JSON holds the code, as `{"errCode":0}`.
                wxResponse.success(result);
            }
            else {
                // Failures pass the code as text, for example -2 becomes "-2".
                wxResponse.failed(baseResp.errCode + "");
            }

		}
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		PermissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	//发送微信支付请求的方法
	private static void sendWXPay(String partnerId,String prepayId,String nonceStr,String timeStamp,String sign){

		PayReq request = new PayReq();
		request.appId = WXString.wx_app_id;
		request.partnerId = partnerId;
		request.prepayId= prepayId;
		request.nonceStr= nonceStr;
		request.timeStamp= timeStamp;
		// `packageValue` is fixed; the other order fields are passed on unchanged from the caller.
		request.packageValue = "Sign=WXPay";
		request.sign = sign;
		Log.i(TAG,"发送请求");
		// Uses the `mWXApi` that `startWXPayRequest` set just before calling this method.
		mWXApi.sendReq(request);
	}

	//微信支付的入口
	public static void startWXPayRequest(Context context, String partnerId,String prepayId,String nonceStr,String timeStamp,String sign, WXResponse response){

		wxResponse = response;
		mWXApi = WXAPIFactory.createWXAPI(context, WXString.wx_app_id);
		// The app is registered with its id before the pay request is sent.
		mWXApi.registerApp(WXString.wx_app_id);

		sendWXPay(partnerId,prepayId,nonceStr,timeStamp,sign);
	}
}
