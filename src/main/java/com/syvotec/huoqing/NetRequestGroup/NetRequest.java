/*
 * Sends JSON requests over HttpURLConnection, each on a new background thread, and reports the
 * outcome to a RequestInterface. sendRequest writes the JSON itself as the body with a JSON
 * content type. encryptionRequest builds a signed object through HttpAuthToken and adds the
 * timestamp to it. The object is then sent as a POST whose token, timestamp and app type go in
 * headers. Callbacks run on the worker thread, not on the caller's thread.
 */
package com.syvotec.huoqing.NetRequestGroup;

import android.util.Log;

import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.Encryption.Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NetRequest {

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";

    /**
     * Plain, unsigned request. requestJson must not be null: its toString runs inside the worker
     * thread, and an exception there ends in failed(0).
     */
    public static void sendRequest(String strUrl, String method, JSONObject requestJson, RequestInterface requestAction) {
        sendRequestAll(strUrl, method, requestJson, false, requestAction);
    }

    /**
     * 获取POST请求的的加密参数
     * @param strUrl URL
     * @param params 所有参数的key值
     * @param requestAction 请求回调
     */
    public static void encryptionRequest(String strUrl, String[] params, RequestInterface requestAction) {
        Log.i("NetRequest", "url: " + strUrl);
        try {
            // The request body comes from HttpAuthToken.setAuthToken. If building it throws, or the
            // request or its handling fails, failed(0) is called. The signed timestamp goes along
            // for the header.
            String time = Utils.time();
            sendRequestAll(strUrl, POST, HttpAuthToken.setAuthToken(params, "android", time).put(HttpAuthToken.request_key_timestamp, time), true, requestAction);
        } catch (JSONException e) {
            e.printStackTrace();
            requestAction.failed(0);
        }
    }

    /**
     * 发起请求
     * @param strUrl URL
     * @param method 方式
     * @param requestJson 输出的参数
     * @param encryption 是否为加密请求
     * @param requestAction 请求回调
     */
    private static void sendRequestAll(final String strUrl, final String method, final JSONObject requestJson, final boolean encryption, final RequestInterface requestAction) {
        // No pool or queue is used. Concurrent calls run independently, and their callbacks can
        // arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpConn = null;
                try {
                    final String requestText;
                    String body;
                    requestText = requestJson.toString();
                    Log.i("", "需要发送的参数：" + requestText);
                    URL url = new URL(strUrl);
                    httpConn = (HttpURLConnection) url.openConnection();
                    // Both limits are 60,000 ms. A timeout throws, and the catch below turns it
                    // into failed(0).
                    httpConn.setConnectTimeout(60 * 1000);
                    httpConn.setReadTimeout(60 * 1000);
                    httpConn.setUseCaches(true);
                    httpConn.setRequestMethod(method);

                    httpConn.addRequestProperty("Connection", "Keep-Alive");
                    // For encrypted requests, requestJson must contain "authtoken" and "postData". The
                    // token goes in a header and only postData is written as the body.
                    if (encryption) {
                        httpConn.setRequestProperty("apptype", "android");
                        // getString and get throw JSONException when the key is absent, so a
                        // malformed signed object becomes failed(0) before anything is sent.
                        httpConn.setRequestProperty("timestamp", requestJson.getString(HttpAuthToken.request_key_timestamp));
                        httpConn.setRequestProperty("authtoken", requestJson.get("authtoken").toString());
                        body = requestJson.getString("postData");
                        Log.i("getCallingPackage()", "需要发送的参数sono2：" + body);
                    } else {
                        httpConn.setRequestProperty("Content-Type", "application/json");
                        body = requestText;
                    }

                    if (body != null) {
                        httpConn.setDoOutput(true);
                        OutputStream out = httpConn.getOutputStream();
                        // getBytes uses the platform default charset, so non-ASCII text is encoded
                        // however the device defaults.
                        out.write(body.getBytes());
                        out.flush();
                        out.close();
                    }

                    httpConn.connect();
                    // Only status 200 counts as success. Any other status, such as 201, 204 or
                    // 500, is passed to failed with that code.
                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The input stream is still open here. The finally block disconnects as
                        // soon as success returns, so the listener must read the stream before
                        // returning.
                        if (requestAction != null) requestAction.success(httpConn.getResponseCode(), httpConn.getInputStream());
                    } else {
                        if (requestAction != null) requestAction.failed(httpConn.getResponseCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Code 0 stands for an exception rather than an HTTP status, letting callers
                    // tell network or parsing errors apart from server replies.
                    if (requestAction != null) requestAction.failed(0);
                } finally {
                    if (httpConn != null) httpConn.disconnect();
                }
            }
        }).start();
    }
}
