/*
 * Sets up the chat long connection in three steps. An encrypted HTTP request fetches the WebSocket
 * address, and a JWebSocketClient connects to it. Then the client_id in the server's first message
 * is registered for the logged-in user through a second encrypted request. Later messages are
 * parsed with Gson and passed to onGetMessage. isConnect gates startLink and is cleared by
 * closeLink; webSocketClient holds the live client. Setup results arrive through onSettingSuccess
 * and onSettingFailed.
 */
package com.syvotec.huoqing.NetRequestGroup.JavaWebSocket;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.bean.ChatNewMessageBean;
import com.syvotec.huoqing.bean.WebSocketUrlBean;
import com.syvotec.huoqing.tools.MyLog;

import java.io.InputStream;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class LongLinksUtils {
    private JWebSocketClient webSocketClient = null;
    private Context mContext;
    /**
     * Starts true; closeLink sets it false, after which startLink does nothing. No code here sets
     * it back.
     */
    public boolean isConnect = true;

    public interface LongLinksEvent{
        void onGetMessage(ChatNewMessageBean data);
        void onSettingFailed();
        void onSettingSuccess();
        void onClose();
    }
    private LongLinksEvent event;

    public LongLinksUtils(Context context, LongLinksEvent event){
        this.mContext = context;

        // A null listener is replaced by one that ignores every callback, so later code calls
        // event without null checks.
        if (event == null){
            this.event = new LongLinksEvent() {
                @Override
                public void onGetMessage(ChatNewMessageBean data) { }
                @Override
                public void onSettingFailed() { }
                @Override
                public void onSettingSuccess() { }
                @Override
                public void onClose() { }
            };
        } else {
            this.event = event;
        }
    }

    /**
     * 开启长连接
     */
    public void startLink(){
        if (isConnect){
            getWebSocketUrl();
        } else {
            MyLog.i("DemoApp", "不需要重连");
        }
    }

    /**
     * 获取 WebSocket 地址
     */
    private void getWebSocketUrl() {
        String url = "https://admin.example/index.php/api/getWssLink";

        // Sends the stored login key and token as key=value pairs.
        String args[] = {
                HttpAuthToken.getStringArg("token_key", LoginHelper.GetLoginKey()),
                HttpAuthToken.getStringArg("token", LocalStorageHelper.getLoginToken())
        };

        NetRequest.encryptionRequest(url, args, new RequestInterface() {
            @Override
            public void success(int code, InputStream data) {
                String resultText = NetworkTools.streamToJson(data).toString();
                Log.i(String.valueOf(mContext), "获取WebSocket地址：" + resultText);
                // Gson maps the reply onto WebSocketUrlBean, and the address in its data part is
                // passed straight on.
                WebSocketUrlBean bean = new Gson().fromJson(resultText, WebSocketUrlBean.class);
                startWebSocket(bean.getData().getWss_link());
            }

            @Override
            public void failed(int code) {
                event.onSettingFailed();
            }
        });
    }

    /**
     * 开启WebSocket
     */
    private void startWebSocket(String url){
        System.out.println("WebSocket 地址：" + url);
        // Each call makes a new client and overwrites the field, so closeLink closes only the
        // latest one.
        webSocketClient = new JWebSocketClient(URI.create(url), new JWebSocketClient.JWebSocketEvent() {
            @Override
            public void onMessage(String data) {
                System.out.println("获得消息："+data);
                // Every message after the first is parsed as a ChatNewMessageBean.
                ChatNewMessageBean bean = new Gson().fromJson(data, ChatNewMessageBean.class);
                event.onGetMessage(bean);
            }

            @Override
            public void onOpen(String msg) {
                System.out.println("WebSocket 启动成功");
                try {
                    // The first message must be JSON with a string client_id, which setClient
                    // registers. A parse failure reports onSettingFailed.
                    JSONObject data = new JSONObject(msg);
                    setClient(data.getString("client_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    event.onSettingFailed();
                }
            }

            @Override
            public void onClose() {
                event.onClose();
            }
        });
        try {
            // connectBlocking waits until the handshake ends, on whatever thread delivered the
            // HTTP result. An interrupt reports onSettingFailed.
            webSocketClient.connectBlocking();
        } catch (InterruptedException e) {
            e.printStackTrace();
            event.onSettingFailed();
        }
    }

    /**
     * 关闭长连接
     */
    public void closeLink(){
        if (webSocketClient != null) {
            // Clearing isConnect keeps a later startLink from reconnecting. Once the socket
            // closes, the client's onClose reaches event.onClose.
            isConnect = false;
            webSocketClient.close();
            webSocketClient = null;
        }
    }

    /**
     * 连接WebSocket后设置clinet_id
     */
    private void setClient(String clientId){
        // The base URL comes from stored settings, unlike the fixed address used to fetch the
        // WebSocket link.
        String url = LocalStorageHelper.getTokenUrl()+"setUserClient";

        // fd carries the WebSocket client_id, and type is the fixed value "2". user_id falls back
        // to an empty string when none is stored.
        String args[] = {
                HttpAuthToken.getStringArg("user_id", LocalStorageHelper.getStorage(mContext).getString("user_id","")),
                HttpAuthToken.getStringArg("fd", clientId),
                HttpAuthToken.getStringArg("type", "2")
        };

        NetRequest.encryptionRequest(url, args, new RequestInterface() {
            @Override
            public void success(int code, InputStream data) {
                JSONObject result = NetworkTools.streamToJson(data);
                String resultText = result.toString();
                System.out.println("测试数据：" + resultText);
                try {
                    // Only code 1 counts as success. Any other code, or a missing code or msg
                    // field, reports onSettingFailed.
                    if (result.getInt("code") == 1) {
                        Log.i(String.valueOf(mContext), result.getString("msg"));
                        event.onSettingSuccess();
                    } else {
                        Log.e(String.valueOf(mContext), "长链接设置失败");
                        event.onSettingFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(String.valueOf(mContext), "长链接设置失败");
                    event.onSettingFailed();
                }
            }

            @Override
            public void failed(int code) {
                Log.e(String.valueOf(mContext), "长链接设置失败");
                event.onSettingFailed();
            }
        });
    }

    /**
     * False before any connect and after closeLink; otherwise it is the socket's own open state.
     */
    public boolean isOnline(){
        if (webSocketClient != null){
            return webSocketClient.isOpen();
        }
        return false;
    }
}
