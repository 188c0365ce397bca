/*
 * Wraps the Tencent X5 WebView so that every link opens in this same view and an HTML video can go
 * fullscreen. The two-argument constructor installs the chrome client, the link client and the
 * settings. The one-argument constructor only sets a white background and installs none of them.
 * Fullscreen moves the page's custom view into an outside FrameLayout given through setRootView
 * and turns the activity to landscape; hiding undoes each step. setRootView must therefore be
 * called before any video enters fullscreen.
 */
package com.syvotec.huoqing.WebView;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.syvotec.huoqing.tools.AppUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 基于X5内核的WebView，支持视频全屏播放
 */
public class X5WebView extends WebView {
    private Context context;
    /**
     * Holds the page's fullscreen view while it is shown; it is cleared together with
     * customViewCallback when the view is hidden.
     */
    private View customView = null;
    private IX5WebChromeClient.CustomViewCallback customViewCallback = null;
    /**
     * Container that receives the fullscreen view; it and activity are only assigned in
     * setRootView.
     */
    private FrameLayout rootView;
    private Activity activity;

    /* 构造函数 */
    public X5WebView(Context context) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWebChromeClient(new MyWebChromeClient()); //重写ChromeClient方便视频全屏播放
        // client is a field initializer, so it has already run when the constructor body reaches
        // this line and is not null.
        this.setWebViewClient(client);//接收各个WEB的通知、请求事件
        initWebViewSettings();//初始化x5Web设置
        this.getView().setClickable(true);
    }

    /*Html客户端-支持视频播放*/
    class MyWebChromeClient extends WebChromeClient {

        /**
         * Stores the view and callback so that onHideCustomView can undo the move and tell the
         * engine the view is gone.
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            customView = view;
            customViewCallback = callback;
            // Needs setRootView to have run first, because rootView and activity are null until
            // then.
            rootView.addView(customView);
            rootView.setVisibility(VISIBLE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Acts only while a fullscreen view is active, so a second hide call, or a hide with
            // nothing shown, does nothing.
            if (customViewCallback != null) {
                rootView.removeView(customView);
                rootView.setVisibility(GONE);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // The engine is told only after the view has left rootView and portrait is
                // restored; the fields are cleared afterwards so the next show starts from a clean
                // state.
                customViewCallback.onCustomViewHidden();
                customView = null;
                customViewCallback = null;
            }
        }
    }

    /* 初始化根布局 */
    public void setRootView(Context context, FrameLayout rootView) {
        this.context = context;
        this.rootView = rootView;
        activity = AppUtils.findActivity(context);
    }

    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setAllowFileAccess(true);//可以读取文件缓存(manifest生效)
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);//支持缩放
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);//使用宽视口
        webSetting.setSupportMultipleWindows(true);//支持多窗口
        webSetting.setBlockNetworkImage(false);//开启网络图片加载
        webSetting.setAppCacheEnabled(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
        webSetting.setAllowFileAccessFromFileURLs(false); //本地页面不可读取其他文件及跨域访问
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);//不允许混合内容
        }
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        if (this.getX5WebViewExtension() != null) {
            this.getX5WebViewExtension().setScrollBarFadingEnabled(false);//隐藏滚动条
        }
    }

    /**
     * 接收各个WEB的通知、请求事件
     */
    private WebViewClient client = new WebViewClient() {
        /**
         * 拦截跳转，所有网址都在本webview中打开
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every requested URL in this same view and returns true, so the link is never
            // handed to another app or browser.
            view.loadUrl(url);
            return true;
        }
    };

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        super.setWebViewClient(webViewClient);
    }
}
