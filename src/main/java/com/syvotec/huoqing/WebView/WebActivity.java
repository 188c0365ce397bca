/*
 * Activity that hosts a page in a BridgeWebView and lets the page's JavaScript call native
 * features. The page can set the title, open the dialer, open a chat, scan a code, pick and upload
 * an image, share to WeChat, view attachments, open URLs and start map navigation. Launch extras
 * supply the URL, the title and whether the consent button is shown. Native results go back to the
 * page by evaluating JavaScript: the upload response goes to getPic and a scan result goes to
 * goScan. A Handler drives the progress HUD, and back navigation walks the web history before the
 * activity closes.
 */
package com.syvotec.huoqing.WebView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.syvotec.huoqing.ChatUIGroup.activity.ChatActivity;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.UploadUtils;
import com.syvotec.huoqing.PermissionGroup.PermissionHelper;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.Utils.ToastUtils;
import com.syvotec.huoqing.activity.BaseActivity;
import com.syvotec.huoqing.jsbridge.BridgeWebView;
import com.syvotec.huoqing.tools.AppUtils;
import com.syvotec.huoqing.tools.BrowserUtils;
import com.syvotec.huoqing.tools.FilesSelector;
import com.syvotec.huoqing.tools.MapUtil;
import com.syvotec.huoqing.tools.PicUtils;
import com.syvotec.huoqing.tools.StatusController;
import com.syvotec.huoqing.wxapi.WXEntryActivity;
import com.syvotec.huoqing.wxapi.WXResponse;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.scanz.scanz.zbar.ScanzCaptureActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

import org.json.JSONObject;

/*
 *
 *  定制化 web 加载界面
 *
 *  带有 上传图片 导航 发起微信分享
 *
 */
public class WebActivity extends BaseActivity {

    public static String WebViewurl = "http://shop.example/";
    private BridgeWebView bridgeWebView;
    private ImageButton WebViewBack,btn_menu;
    private RelativeLayout loadGroup;
    private TextView WebViewText;
    private Button tongyiyszc;
    private Button testBtn;

    private SVProgressHUD svProgressHUD;
    /**
     * msg.what codes for mHandler; for Show and Error, handleMessage casts msg.obj to the String
     * status text.
     */
    private static final int Handler_Flag_Progress_Show = 0;
    private static final int Handler_Flag_Progress_Normal_close = 1;
    private static final int Handler_Flag_Progress_Error = 2;
    /**
     * A Handler created without a Looper binds to the thread that builds the activity. Upload
     * callbacks can therefore drive the HUD from any thread by sending messages here.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case Handler_Flag_Progress_Show:
                    svProgressHUD.showWithStatus((String) msg.obj,  SVProgressHUD.SVProgressHUDMaskType.Black);
                    break;
                case Handler_Flag_Progress_Normal_close:
                    svProgressHUD.dismiss();
                    break;
                case Handler_Flag_Progress_Error:
                    svProgressHUD.dismissImmediately();
                    // dismissImmediately clears any HUD still showing, so the error status
                    // replaces the upload spinner without waiting for it to fade.
                    svProgressHUD.showErrorWithStatus((String) msg.obj,  SVProgressHUD.SVProgressHUDMaskType.Black);
                    break;
            }
        }
    };


    @Override
    protected int initLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void initUp() {
        StatusController.translucentStatusBar(this);
    }

    @Override
    protected void initView() {

        StatusController.changeStatusTextColor(this,true);
        StatusController.setStatusBarColor(this,R.color.white);

        bridgeWebView = findViewById(R.id.bridgeWebView);
        loadGroup = findViewById(R.id.loadGroup);
        WebViewBack = findViewById(R.id.WebViewBack);
        WebViewText = findViewById(R.id.WebViewText);
        tongyiyszc = findViewById(R.id.tongyiyszc);
        testBtn = findViewById(R.id.testBtn);
        btn_menu = findViewById(R.id.btn_menu);
        svProgressHUD = new SVProgressHUD(this);
    }

    private String url;
    private String WebViewName;
    private String CenterItem;
    private String yszc;
    private String BusinessId;

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            url = extras.getString("url");
            WebViewName = extras.getString("WebViewName");
            yszc = extras.getString("yszc");

            WebViewText.setText(WebViewName);

            // The consent button appears only when the extra is exactly the string "true"; any
            // other value leaves it as the layout defines it.
            if(yszc != null && yszc.equals("true")) {
                tongyiyszc.setVisibility(View.VISIBLE);
            }

        }

        //初始化webview
        initWebView();

        //返回
        WebViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Walks back through the WebView's own history first and closes the activity only
                // when there is no page left; onKeyDown does the same for the hardware back key.
                if (bridgeWebView.canGoBack())
                bridgeWebView.goBack(); // goBack()表示返回WebView的上一页面
                else
                finish();

            }
        });

        tongyiyszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                tongyiyszc.setVisibility(View.GONE);
            }
        });

        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinShare(0,"https://www.baidu.com","内容");
            }
        });

        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the page to run its global openList function with no arguments.
                executeJs("openList");
            }
        });

    }

    private void initWebView(){
        WebSettings webSettings = bridgeWebView.getSettings();
        // Exposes this activity to page scripts under the name android. Only methods marked
        // @JavascriptInterface can be called from the page. Such calls may arrive off the main
        // thread, which is why changeWebTitle and executeJs post their UI work through
        // runOnUiThread.
        bridgeWebView.addJavascriptInterface(this,"android");
        //如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);

        System.out.println("打开链接：" + url);

        bridgeWebView.loadUrl(url);
        bridgeWebView.reload();
        // The loadGroup overlay is shown when each page starts loading and hidden when it
        // finishes; onReceivedError leaves it unchanged.
        bridgeWebView.setonBridgeWebViewClient(new BridgeWebView.onBridgeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadGroup.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadGroup.setVisibility(View.VISIBLE);
            }
        });
    }


    @JavascriptInterface
    public void changeWebTitle(final String title){
        System.out.println("触发变更标题: " + title.trim());
        // The title arrives from the page's bridge call, so the TextView update is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewText.setText(title.trim());
            }
        });
    }

    @JavascriptInterface
    public void actionCall(String phone){
        System.out.println("触发拨打电话，需要拨打是的手机号为：" + phone);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    @JavascriptInterface
    public void toChat(int userId,String userName){
        System.out.println("触发跳转聊天界面，userId为：" + userId +"，userName为：" + userName);
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("intent_user_id",userId);
        intent.putExtra("intent_user_name",userName);
        startActivity(intent);
    }

    @JavascriptInterface
    public void goScan(){
        System.out.println("触发扫码");
        Intent intent = new Intent(this,  ScanzCaptureActivity.class);
        // Request code 2 is matched in onActivityResult, which returns the scanned text to the
        // page.
        startActivityForResult(intent,2);
    }

    @JavascriptInterface
    public void getPic(){
        System.out.println("触发获取图片");
        // The picker opens only when a network is present, because the chosen image is uploaded
        // right away; with no network a toast is shown instead.
        if (NetworkTools.checkNetworkState(this) != NetworkTools.NetworkState.noNet){
            // The picker code is passed as a Runnable to ChatActivity.checkMediaPermission.
            // Permission answers reach PermissionHelper through onRequestPermissionsResult at the
            // end of this class.
            ChatActivity.checkMediaPermission(this, new Runnable() {
                @Override
                public void run() {
                    FilesSelector filesSelector = new FilesSelector(WebActivity.this, new OnResultCallbackListener() {
                        @Override
                        public void onResult(List result) {
                            // An empty result does nothing; otherwise only the first selected item
                            // is uploaded as an IMAGE.
                            if (result.size() > 0) {
                                doUploadFiles(PicUtils.getLocalMediaPath((LocalMedia) result.get(0)), UploadUtils.FileType.IMAGE);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    filesSelector.getImage(1);

                }
            });
        }else {
            ToastUtils.normalToast(this,getString(R.string.normal_not_net_txt));
        }
    }



    /**
     * Upload flow: the start callback shows the HUD, success closes it and passes the server JSON
     * to the page's getPic, and failure swaps the spinner for an error HUD.
     */
    private void doUploadFiles(String path, UploadUtils.FileType fileType) {
        UploadUtils uploadUtils = new UploadUtils(this, new UploadUtils.UploadEvent() {
            @Override
            public void uploadStart() {
                System.out.println("上传 开始");
                ToastUtils.sendMsg(mHandler,Handler_Flag_Progress_Show,"上传中..");

            }




            @Override
            public void uploadSuccess(final JSONObject json) {
                Log.i("ChatActivity","上传 成功 : " + json.toString());
                // The HUD is closed through mHandler and the JavaScript call through
                // runOnUiThread, so both reach the main thread no matter where the success
                // callback runs.
                mHandler.sendEmptyMessage(Handler_Flag_Progress_Normal_close);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The JSON is inserted unquoted, so the page receives an object, not a
                        // string. For example, a response of {"url":"a.jpg"} produces
                        // javascript:getPic({"url":"a.jpg"}).
                        bridgeWebView.evaluateJavascript("javascript:getPic("+json.toString()+")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                System.out.println(" 执行结果：" + value);
                            }
                        });
                    }
                });
            }

            @Override
            public void uploadFailed(String Msg) {
                System.out.println("上传 失败");
                ToastUtils.sendMsg(mHandler,Handler_Flag_Progress_Error,"上传失败");
            }
        });
        uploadUtils.doUpload(path, fileType);
    }


    @JavascriptInterface
    public void weixinShare(int type , String url ,String content) {
        Log.i("WebActivity","触发微信 普通 分享");
        Log.i("WebActivity","type ： " + type);
        Log.i("WebActivity","url ： " + url);

        // Shares url using the app logo, decoded on every call, as the thumbnail and the app name
        // as the title; type is passed through unchanged, and success or failure is only logged.
        WXEntryActivity.weichatShare(
                mContext,
                type,
                url,
                BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.logo1),
                AppUtils.getAppName(mContext),
                content,
                new WXResponse() {
                    @Override
                    public void success(JSONObject data) {
                        Log.i(getCallingPackage(), "微信分享成功");
                    }

                    @Override
                    public void failed(String msg) {
                        Log.i(getCallingPackage(), "微信分享失败");
                    }
                });
    }

    @JavascriptInterface
    public void showEnclosure(int isPdf ,String url){
        System.out.println("触发显示附件接口，isPdf：" + isPdf + "，url：" + url);

        // The extension is the text after the last literal dot. For ".../report.docx" the pieces
        // end in "docx", so the file goes to the online viewer. A URL with no dot yields the whole
        // URL, and "x.pdf?v=1" yields "pdf?v=1", which only counts as PDF when isPdf is 1.
        String[] urlParts = url.split("\\.");

        System.out.println("tempArr.length : " + urlParts.length);

        String fileType = urlParts[urlParts.length - 1];

        // isPdf equal to 1 forces the in-app PDF page whatever the extension. Otherwise the
        // extension must be exactly "pdf", in lower case. A PDF's URL is appended after the
        // bundled viewer page's "?" and opened in OtherWebView.
        if (isPdf == 1 || fileType.equals("pdf")){
            //本地pdf地址
            String loaclPdfUrl = "file:///android_asset/pdfUtils/pdfIndex.html?";
            //组合 url 地址
            loaclPdfUrl += url;

            //调用起 无操作的网页
            startOtherWeb(loaclPdfUrl);

        }else {

            //其他文档 采用 微软文档在线网页
            String webOnLineUrl = "https://view.officeapps.live.com/op/view.aspx?src=";

            // The document URL is appended as it is, with no encoding, after the viewer's src=
            // parameter.
            webOnLineUrl += url;

            // Other documents open in the external browser through openUrl, while PDFs stay inside
            // the app.
            openUrl(webOnLineUrl);
        }
    }




    @JavascriptInterface
    public void  startOtherWeb(String url){
        System.out.println("触发调起无操作网页，内容为：" + url);
        Intent intent = new Intent(this,OtherWebView.class);
        // The other_web type is the only one that makes OtherWebView read the URL extra set on the
        // next line.
        intent.putExtra(OtherWebView.type_flag_key,OtherWebView.type_flag_val_other_web);//指定type等于 不可操作html
        intent.putExtra(OtherWebView.type_other_url_key,url);//把 url 放入intent
        startActivity(intent);
    }

    @JavascriptInterface
    public void openUrl(String url){
        System.out.println("准备跳转至外部浏览器：" + url);
        BrowserUtils.startBrowser(this,url);
    }



    //web 回调安卓 安卓去调用第三方地图 app 进行导航
    @JavascriptInterface
    public void startMapNavigation(String lng,String lat,final String finishName){
        System.out.println("触发调用地图导航，参数为，lat: "  + lng + " , lng : " + lat + ", finishName : " + finishName );
        // The first argument is longitude and the second latitude, and they are reordered into
        // LatLng's (latitude, longitude). Text that is not a number makes parseDouble throw
        // NumberFormatException.
        final double finishLat = Double.parseDouble(lat);
        final double finishLng = Double.parseDouble(lng);

        final LatLng endPoint = new LatLng(finishLat, finishLng);
        // The map apps are checked in a fixed order and only the first one installed is opened;
        // each gets the same destination and name with zero origin values.
        if (MapUtil.isGdMapInstalled()){
            MapUtil.openGaoDeNavi(this, 0, 0, null,
                    endPoint.latitude, endPoint.longitude, finishName);
        }else if (MapUtil.isBaiduMapInstalled()) {
            MapUtil.openBaiDuNavi(this, 0, 0, null,
                    endPoint.latitude, endPoint.longitude, finishName);
        }else if (MapUtil.isTencentMapInstalled()){
            MapUtil.openTencentMap(this, 0, 0, null,
                    endPoint.latitude, endPoint.longitude, finishName);
        }else {
            ToastUtils.normalToast(this,"没有发现地图软件，请先下载 百度、高德 或 腾讯地图");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true to consume the key while web history remains; otherwise the default
        // handling runs, which normally finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && bridgeWebView.canGoBack()) {

            bridgeWebView.goBack(); // goBack()表示返回WebView的上一页面

            return true;

        }

        return super.onKeyDown(keyCode, event);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only successful results for the scan request code 2 started in goScan; cancelled
        // scans are ignored.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String scanResult = data.getStringExtra("extra_string");
            System.out.println("获得的二维码数据 temp 为：" + scanResult);
            // Sends the scanned text to the page function goScan as one quoted string argument.
            executeJs("goScan", new String[]{scanResult});

        }
    }

    private void executeJs(String funName) {
        executeJs(funName, new String[]{});
    }

    /**
     * Builds "javascript:name(args)" with every argument JSON-quoted, so quotes or line breaks in
     * the values cannot break the call. For example, args {"a\"b","c"} become
     * javascript:goScan("a\"b","c"). A null or empty array gives "()".
     */
    private void executeJs(final String funName, String[] args) {
        String argList = "()";
        if (args != null && args.length > 0) {
            argList = "(";
            final int len = args.length;
            for (int i = 0; i < len; i++) {
                argList += JSONObject.quote(args[i]);
                if (i < len - 1) {
                    argList += ",";
                }
            }
            argList += ")";
        }
        // The "javascript:" prefix is kept from the URL form of the call; the whole string goes to
        // evaluateJavascript.
        final String jsUrl = "javascript:" + funName + argList;
        System.out.println("需要执行的方法：" + jsUrl);
        // evaluateJavascript must run on the UI thread. Posting here lets executeJs be called from
        // bridge callbacks and from activity callbacks alike.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bridgeWebView.evaluateJavascript(jsUrl, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The callback only logs what the page function returned; nothing reads
                        // that value.
                        System.out.println(funName + " 执行结果：" + value);
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results so that permission requests started from this activity, such as the
        // media check in getPic, reach PermissionHelper.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }




}
