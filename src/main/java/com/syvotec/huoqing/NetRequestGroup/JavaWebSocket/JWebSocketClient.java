/*
 * Wraps a WebSocketClient so the first text message after each open goes to JWebSocketEvent.onOpen
 * and every later one to onMessage. A close is passed on as onClose. A flag set in onOpen and
 * cleared by the first message is the only state shared between the callbacks.
 */
package com.syvotec.huoqing.NetRequestGroup.JavaWebSocket;

import android.util.Log;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class JWebSocketClient extends WebSocketClient {
    private final String Tag = "WS_MSG";
    /**
     * True from the open handshake until the first message arrives.
     */
    private boolean isOpenMessage = false;
    private JWebSocketEvent event;

    public JWebSocketClient(URI serverURI, JWebSocketEvent event) {
        super(serverURI);
        this.event = event;
    }

    public JWebSocketClient(URI serverUri, Map<String, String> httpHeaders) {
        super(serverUri, httpHeaders);
    }

    public JWebSocketClient(URI serverUri, Draft protocolDraft, Map<String, String> httpHeaders) {
        super(serverUri, protocolDraft, httpHeaders);
    }

    public JWebSocketClient(URI serverUri, Draft protocolDraft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverUri, protocolDraft, httpHeaders, connectTimeout);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.i(Tag, "启动");
        // 连接后收到的第一条消息作为启动消息处理
        isOpenMessage = true;

    }

    @Override
    public void onMessage(String message) {
        if (isOpenMessage){
            //启动
            event.onOpen(message);
            isOpenMessage = false;
        }
        else {
            event.onMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.i(Tag, "关闭, code:"+code+", reason:"+reason+", remote:"+remote);
        event.onClose();
    }

    @Override
    public void onError(Exception ex) {
        // Errors are only printed and are not passed to event.
        ex.printStackTrace();

    }

    public interface JWebSocketEvent{
        void onMessage(String data);
        void onOpen(String msg);
        void onClose();
    }
}
