/*
 * Builds the signed form of a request. The caller's key=value pairs are sorted and joined,
 * AES-encrypted with the class key and MD5-hashed. That digest, with the app type and timestamp,
 * is sorted and hashed the same way to give the auth token. setAuthToken returns a JSON object
 * holding the token and the body text. The get*Arg helpers build the key=value strings it and its
 * callers use.
 */
package com.syvotec.huoqing.NetRequestGroup.Encryption;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAuthToken {
	// 请求头参数
	public static final String request_key_authtoken = "authtoken";
	// 请求体参数
	public static final String request_key_apptype = "apptype";
	public static final String request_key_timestamp = "timestamp";
	public static final String request_key_postData = "postData";
	// appType
	public static final String  apptype_android = "android";

	/**
	 * 一、token 加密方式 
	 * 1.数组元素：使用全部键值对
	 */
	public static JSONObject setAuthToken(String args[], String paramData, String timestamp) throws JSONException {

        // postData stays empty when args is empty; args must not be null.
        String sortArgs = "";
        String postData = "";
        if (args.length > 0) {
            // Utils.sort reorders the caller's array in place.
            sortArgs = Utils.sort(args);
            // 2.加密 sortArgs
            String md5Data = Md5Utils.md5(Aes.encrypt(sortArgs));

            // Sorted, these come out as apptype=android&postData=...&timestamp=..., since 'a' <
            // 'p' < 't'.
            String postArgs[] = {HttpAuthToken.getStringArg(HttpAuthToken.request_key_apptype, HttpAuthToken.apptype_android),
                    HttpAuthToken.getStringArg(HttpAuthToken.request_key_timestamp,timestamp),
                    HttpAuthToken.getStringArg(HttpAuthToken.request_key_postData, md5Data)};
            // Body example: args {"b=2","a=1"} give "a=1&b=2&postData=<md5Data>"; apptype and
            // timestamp are not in the body.
            postData = sortArgs + "&" + HttpAuthToken.getStringArg(HttpAuthToken.request_key_postData, md5Data);
            // 3.加密 postArgs
            sortArgs = Utils.sort(postArgs);
        }else{
        	System.out.println("加密中，data没有数据");
        	Log.i("sad","加密中，data没有数据");
        	String postArgs[] = {HttpAuthToken.getStringArg(HttpAuthToken.request_key_apptype, HttpAuthToken.apptype_android),
                    HttpAuthToken.getStringArg(HttpAuthToken.request_key_timestamp,timestamp)};
			// 3.加密 postArgs
            sortArgs = Utils.sort(postArgs);
		}
        // The token is the same AES-then-MD5 digest, taken over the sorted token pairs.
        String authtoken = Md5Utils.md5(Aes.encrypt(sortArgs));

        JSONObject authData = new JSONObject();
        authData.put(HttpAuthToken.request_key_authtoken,authtoken);
        authData.put(HttpAuthToken.request_key_postData,postData);

        return  authData;
	}

    public static String getStringArg(String key,String values) {
        return key + "=" + values;
    }

    public static String getIntArg(String key,int  values) {
        return key + "=" + values;
    }

    public static String getDoubleArg(String key,Double values) {
        return key + "=" + values;
    }
}
