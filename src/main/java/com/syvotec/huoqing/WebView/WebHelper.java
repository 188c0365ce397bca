/*
 * Keeps one static X5WebView. instanceView replaces it with a new full-size view built on the
 * given context, and getWebView returns the most recently built view, or null before the first
 * call. Callers must call instanceView before getWebView, as OtherWebView does.
 */
package com.syvotec.huoqing.WebView;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

//Web 助手类
public class WebHelper {

    private static final String TAG = "WebHelper";

    private static long startTime;

    private static final String APP_CACAHE_DIRNAME = "/webcache";

    private static final String APP_DB_DIRNAME = "/webdb" ;

    //主 webview
    private static X5WebView mWebView = null;
    private static long endTime;

    //每次调用都创建新的 webview
    public static void instanceView(Context context){
        mWebView = new X5WebView(context,null);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    //获得 主 webview
    public static X5WebView getWebView(){

        return mWebView;
    }

}
