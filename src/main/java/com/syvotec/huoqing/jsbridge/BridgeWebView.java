/*
 * Relays three page-load events from one WebViewClient, installed once in the constructor, to
 * whatever onBridgeWebViewClient the screen registers later. The relay reads bridgeClient at each
 * event, so the listener can be set, replaced or cleared with null at any time without touching
 * the WebView client. Calling setWebViewClient from outside would replace the relay and stop every
 * callback.
 */
package com.syvotec.huoqing.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 WebView for the bridge pages. Its own WebViewClient hands the page events on to the
 * onBridgeWebViewClient set by the screen; links keep opening inside this view.
 */
public class BridgeWebView extends WebView {

    private onBridgeWebViewClient bridgeClient;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed here, so events of a page loaded before setonBridgeWebViewClient still arrive.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The base-class call runs first, so default handling is done before the listener
                // sees the event; the same order holds in all three overrides.
                super.onPageStarted(view, url, favicon);
                if (bridgeClient != null) {
                    bridgeClient.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (bridgeClient != null) {
                    bridgeClient.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (bridgeClient != null) {
                    bridgeClient.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
    }

    /**
     * Only one listener is held: a second call replaces the first, and null stops forwarding
     * without removing the relay client.
     */
    public void setonBridgeWebViewClient(onBridgeWebViewClient client) {
        this.bridgeClient = client;
    }

    /**
     * 页面加载状态回调
     */
    public interface onBridgeWebViewClient {
        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageStarted(WebView view, String url, Bitmap favicon);
    }
}
