/*
 * Activity that shows one web page with no native controls apart from a white, full-screen status
 * bar. The page is one of two bundled asset HTML clause pages or a URL supplied by the caller. The
 * launching Intent chooses the page with an int stored under type_flag_key, and for the third type
 * it also passes the URL under type_other_url_key. initView resolves the URL, gets a newly built
 * X5WebView from WebHelper, adds it to the layout container and loads it.
 */
package com.syvotec.huoqing.WebView;

import android.content.Intent;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.syvotec.huoqing.R;
import com.syvotec.huoqing.activity.BaseActivity;
import com.syvotec.huoqing.tools.StatusController;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

//加载 第三方链接网页 或者 显示 本地内容 的Activity页面
public class OtherWebView extends BaseActivity {


    public static final int type_flag_val_serivce_clauce = 0;//加载 服务条款
    public static final int type_flag_val_private_clauce = 1;//加载 隐私条款
    public static final int type_flag_val_other_web = 2;//加载 其他网页

    public static String type_flag_key = "flag";//跳转到当前页面的 type 关键字

    public static String type_other_url_key = "other_url";//跳转到当前页面的 文件路径地址

    private String serivce_clauce_url = "file:///android_asset/clauseHtml/serviceClause.html" ;//手机本地 web 资源地址

    private String private_clauce_url = "file:///android_asset/clauseHtml/privateClause.html";
    private X5WebView mWebView = null;

    @Override
    protected int initLayout() {
        return R.layout.activity_other_webview;
    }

    @Override
    protected void initUp() {

    }

    @Override
    protected void initView() {
        StatusController.setFullScreen(this, StatusController.WindowStyle.normal_Status);
        StatusController.changeStatusBGColor(this, ContextCompat.getColor(this, R.color.white));
        StatusController.changeStatusTextColor(this,true);

        Intent intent = getIntent();
        // A missing extra falls back to the private clause page, and so does any unknown value
        // that reaches the default branch.
        int type = intent.getIntExtra(type_flag_key, type_flag_val_private_clauce);

        System.out.println("debug type 值为：" +type);
        String url = "";
        switch (type){
            case type_flag_val_serivce_clauce:
                url = serivce_clauce_url;
                break;
            case type_flag_val_private_clauce:
                url = private_clauce_url;
                break;
            case type_flag_val_other_web:
                // Only this branch reads the URL extra; WebActivity.startOtherWeb sets that extra
                // together with this type.
                url = intent.getStringExtra(type_other_url_key);
                break;
            default:
                url = private_clauce_url;
                break;
        }
        System.out.println("debug url 值为：" + url);

        // instanceView must run before getWebView, because getWebView only returns the static
        // field that instanceView fills; each visit therefore gets its own new view.
        WebHelper.instanceView(this);
        mWebView = WebHelper.getWebView();
        //加载WebView
        LinearLayout linearLayout = findViewById(R.id.webView);
        linearLayout.addView(mWebView);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }
        });
        mWebView.loadUrl(url);
    }


    @Override
    protected void initData() {

    }
}
