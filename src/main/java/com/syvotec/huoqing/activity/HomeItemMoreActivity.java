/*
 * Shows one article or system push message in detail, with like, favourite and WeChat share
 * actions. initData wires the click listeners, checks the login status, then reads the id, title
 * and view-count text from the intent extras. A view-count value of "0.0" marks a system message:
 * getArticleDetail then uses the push-detail endpoint, and the bottom action bar is hidden. The
 * detail reply is stored in homeItemDateBean and rendered on the UI thread as HTML with remote
 * images, a time line and like/favourite icons. Sharing reads homeItemDateBean, so it waits until
 * that reply has arrived.
 */
package com.syvotec.huoqing.activity;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.MainActivity;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.bean.HomeItemDateBean;
import com.syvotec.huoqing.dialog.ButtonDialogUtils;
import com.syvotec.huoqing.tools.AppUtils;
import com.syvotec.huoqing.tools.HtmlHttpImageGetter;
import com.syvotec.huoqing.tools.StatusController;
import com.syvotec.huoqing.wxapi.WXEntryActivity;
import com.syvotec.huoqing.wxapi.WXResponse;
import com.xuexiang.xui.widget.button.shinebutton.ShineButton;

import java.io.InputStream;

import org.json.JSONObject;

/*消息界面点击进来后显示的详情页面
*
* */
public class HomeItemMoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for the view-count text. The value "0.0" in Intent_Value_show_views_System marks a
     * system message rather than an article.
     */
    public static final String Intent_Key_show_views = "show_views";
    public static final String Intent_Value_show_views_System = "0.0";

    //文章标题
    private TextView article_title;

    /**
     * Id taken from the intent. It is sent as article_id for articles, likes and favourites, and
     * as app_push_id when loading a system message.
     */
    private String article_id;

    //需要共享的值
    public static final String Intent_Key_article_id = "article_id";

    //文章标题
    public static final String Intent_Key_article_title = "article_title";

    //返回按钮
    private ImageButton HomeItemBack;

    //点赞，收藏
    private ShineButton RxShineButtonlike, Favorites;

    //是否被点击
    private boolean isLiked = false;

    //是否被收藏
    private boolean isCollected = false;

    //分享布局
    private RelativeLayout shareBtn;

    //文章内容
    private TextView article_content;
    /**
     * View-count text from the intent. Besides being displayed, it decides both the detail
     * endpoint and whether the bottom bar is hidden.
     */
    private String currentShowViews;

    //显示的观看次数等内容
    private TextView show_views;

    //下面的点赞分享等布局
    private LinearLayout bottomGroup;

    /**
     * Rebuilt on each share click. The dialog's own listener reads this field to dismiss it.
     */
    private Dialog shareDialog;

    private ImageView tempImg;

    @Override
    protected void initView() {
        StatusController.changeStatusTextColor(this, true);
        StatusController.setStatusBarColor(this, R.color.white);

        //返回按钮
        HomeItemBack = findViewById(R.id.HomeItemBack);
        //点赞按钮
        RxShineButtonlike = findViewById(R.id.RxShineButtonlike);
        //收藏按钮
        Favorites = findViewById(R.id.Favorites);

        shareBtn = findViewById(R.id.shareBtn);

        //显示文章内容
        article_content = findViewById(R.id.article_content);

        //显示帖子标题的布局
        article_title = findViewById(R.id.article_title);

        //观看次数，浏览量
         show_views = findViewById(R.id.show_views);

        //底部点赞栏
        bottomGroup = findViewById(R.id.bottomGroup);
    }


    /*
     * 初始化组件，接收传过来的文章
     * */
    @Override
    protected void initData() {
        // OnClickIn uses the views found in initView, so those fields must already be set.
        OnClickIn();
        // Runs whether or not any extras were passed.
        isLogin();
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is fetched, and the screen keeps its layout defaults.
        if (bundle != null) {

            //1，从intent当中获取article_id值
            article_id = bundle.getString(Intent_Key_article_id);
            String titleText = bundle.getString(Intent_Key_article_title);

            //显示观看次数,如果为0.0 的话，则是系统消息，不需要显示
            currentShowViews = bundle.getString(Intent_Key_show_views);

            // Content is shown or fetched only when both title and view count are non-empty; an
            // empty value leaves the screen blank.
            if (!titleText.equals("") && !currentShowViews.equals("")) {
                article_title.setText(titleText);//显示标题
                show_views.setText(currentShowViews);

                //2.0，根据文章id查询文章
                getArticleDetail(article_id);
                //判断是否为系统消息
                if(currentShowViews.equals(Intent_Value_show_views_System)){
                    // System messages get no like, favourite or share bar, since those requests
                    // send article_id to article endpoints.
                    bottomGroup.setVisibility(View.GONE);
                }
            }

        }

    }

    @Override
    protected void initUp() {
        StatusController.translucentStatusBar(this);//设置状态栏颜色透明
    }

    //一，根据文章id查询文章
    private void getArticleDetail(String article_id) {

        // Endpoint and id key are chosen together. For example, currentShowViews "0.0" gives
        // getAppPushDetailById with app_push_id, while "123" gives getArticleDetail with
        // article_id.
        String url = "";
        String idKey = "";
        String login_token = LocalStorageHelper.getStorage(HomeItemMoreActivity.this).getString("login_token", "");
        String token_key = LoginHelper.GetLoginKey();
        //如果被点击的是系统消息
        if(currentShowViews.equals(Intent_Value_show_views_System)){
            url = LocalStorageHelper.getTokenUrl() + "v1/message_api_type/getAppPushDetailById";
            idKey = "app_push_id";
        }else{
            url = LocalStorageHelper.getTokenUrl() + "v1/Article/getArticleDetail";
            idKey = "article_id";
        }
        NetRequest.encryptionRequest(url, new String[]{
                        HttpAuthToken.getStringArg("token", login_token),
                        HttpAuthToken.getStringArg("token_key", token_key),
                        HttpAuthToken.getStringArg(idKey, article_id)
                },
                new RequestInterface() {
                    @Override
                    public void success(int code, InputStream is) {
                        JSONObject jsonObject = NetworkTools.streamToJson(is);
                        String json = jsonObject.toString();
                        Log.i("文章详情", "获取详细成功" + json);
                        // Assigned on the callback's thread before the UI update, so the share
                        // click and weixinShare can find the data once this runs.
                        homeItemDateBean = new Gson().fromJson(json, HomeItemDateBean.class);//json转成类
                        // Views are touched only inside runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If data is null, the text stays as it was, but the icons below
                                // are still set from the current flags.
                                if (homeItemDateBean.getData() != null) {

                                    // Html.fromHtml renders the article HTML. HtmlHttpImageGetter
                                    // is bound to article_content so that remote images load into
                                    // that TextView.
                                    Spanned spanned = Html.fromHtml(homeItemDateBean.getData().getArticle_content(), new HtmlHttpImageGetter(article_content), null);
                                    article_content.setText(spanned);//将对应的TextView 里面添加对应的内容

                                    //显示文章的时间以及来源
                                    show_views.setText("货擎新一代卖货系统" + "  " + homeItemDateBean.getData().getCreate_time());



                                    // Server flags overwrite the local like and favourite state,
                                    // so the icons below start from what the server reports.
                                    isLiked = homeItemDateBean.getData().isIs_give();
                                    isCollected = homeItemDateBean.getData().isIs_collection();
                                }


                                Log.i(getCallingPackage(), "状态" + isCollected +"状态1"+isLiked);
                                if (isLiked) {
                                    RxShineButtonlike.setBackgroundResource(R.mipmap.red_like);
                                } else {
                                    RxShineButtonlike.setBackgroundResource(R.mipmap.like_button);
                                }
                                if (isCollected) {
                                    Favorites.setBackgroundResource(R.mipmap.collect_select);
                                } else {
                                    Favorites.setBackgroundResource(R.mipmap.collect);
                                }
                            }
                        });

                    }

                    @Override
                    public void failed(int code) {

                    }
                });
    }

    /*
     * 给按钮添加点击事件
     * */
    private void OnClickIn() {
        HomeItemBack.setOnClickListener(this);
        RxShineButtonlike.setOnClickListener(this);
        Favorites.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
    }

    /*
     * 原生点击事件
     * */
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; each of the four buttons registered in
        // OnClickIn has its own case.
        switch (v.getId()) {
            case R.id.HomeItemBack:
                finish();
                break;
            //点赞 按钮
            case R.id.RxShineButtonlike:
                // The icon and flag change at once. articleGive is called in both branches and
                // hits the same endpoint, and its reply is only logged, so the icon follows local
                // state.
                if (!isLiked) {
                    RxShineButtonlike.setBackgroundResource(R.mipmap.red_like);
                    articleGive();//点赞
                    isLiked = true;
                } else {
                    articleGive();
                    RxShineButtonlike.setBackgroundResource(R.mipmap.like_button);
                    isLiked = false;
                }
                break;
            //收藏
            case R.id.Favorites:
                // Same pattern as the like button: the same articleCollection request is sent for
                // both collect and uncollect, and the icon is flipped locally.
                if (!isCollected) {
                    articleCollection();//收藏
                    Favorites.setBackgroundResource(R.mipmap.collect_select);
                    isCollected = true;
                } else {
                    articleCollection();
                    Favorites.setBackgroundResource(R.mipmap.collect);
                    isCollected = false;
                }
                break;
            case R.id.shareBtn:
                // Nothing to share until the article's detail has arrived.
                if (homeItemDateBean == null || homeItemDateBean.getData() == null) break;

                // Every click in the dialog ends by dismissing it, so the cancel button dismisses
                // it twice. The share text is the article HTML reduced to plain text.
                shareDialog =  ButtonDialogUtils.getBottomWeChatDialog(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.claneBtn:
                                shareDialog.dismiss();
                                break;
                            case R.id.wecaht:
                                //分享到微信好友
                                weixinShare("0", String.valueOf(Html.fromHtml(homeItemDateBean.getData().getArticle_content())));
                                // The first argument is a numeric string that weixinShare parses
                                // to an int; the second is the article's plain text.
                                break;
                            case R.id.wecharfriend:
                                weixinShare("1", String.valueOf(Html.fromHtml(homeItemDateBean.getData().getArticle_content())));
                                break;

                            default:
                                break;
                        }
                        //无论什么结果，都关闭对话框
                        shareDialog.dismiss();
                    }
                });

                // The dialog is shown only after the detail check above has passed.
                shareDialog.show();
                break;
            default:
                break;
        }
    }


    /*
     * 执行点赞，没有做结果处理
     * */
    private void articleGive() {
        // Each request sends the stored login token, or "" if none is stored, together with the
        // current login key.
        String login_token = LocalStorageHelper.getStorage(HomeItemMoreActivity.this).getString("login_token", "");
        //当前的令牌key
        String token_key = LoginHelper.GetLoginKey();
        String url = LocalStorageHelper.getTokenUrl() + "v1/Article/articleGive";
        NetRequest.encryptionRequest(url, new String[]{
                        HttpAuthToken.getStringArg("token", login_token),
                        HttpAuthToken.getStringArg("token_key", token_key),
                        HttpAuthToken.getStringArg("article_id", article_id)
                },
                new RequestInterface() {
                    @Override
                    public void success(int code, InputStream is) {
                        JSONObject jsonObject = NetworkTools.streamToJson(is);
                        String json = jsonObject.toString();
                        // The reply is only logged; like state is not read back from it.
                        Log.i(getCallingPackage(), "点赞成功" + "article_id = " + article_id + json);

                    }

                    @Override
                    public void failed(int code) {

                    }

                });
    }


    /*
     * 执行文章收藏
     * */
    private void articleCollection() {
        String login_token = LocalStorageHelper.getStorage(HomeItemMoreActivity.this).getString("login_token", "");
        //当前的令牌key
        String token_key = LoginHelper.GetLoginKey();
        String url = LocalStorageHelper.getTokenUrl() + "v1/Article/articleCollection";
        NetRequest.encryptionRequest(url, new String[]{
                        HttpAuthToken.getStringArg("token", login_token),
                        HttpAuthToken.getStringArg("token_key", token_key),
                        HttpAuthToken.getStringArg("article_id", article_id)
                },
                new RequestInterface() {
                    @Override
                    public void success(int code, InputStream is) {
                        JSONObject jsonObject = NetworkTools.streamToJson(is);
                        String json = jsonObject.toString();
                        // The reply is only logged; favourite state is not read back from it.
                        Log.i(getCallingPackage(), "收藏成功" + json);

                    }

                    @Override
                    public void failed(int code) {

                    }
                });
    }

    /**
     * Package-private and null until the detail reply arrives. The share click checks it before
     * building the dialog.
     */
    HomeItemDateBean homeItemDateBean;

    /**
     * Probes the session by requesting the article category list with the stored token. A reply
     * code of "2" sends the user to the login page through MainActivity.logoutToLoginPage.
     */
    private void isLogin() {
        String login_token = LocalStorageHelper.getStorage(mContext).getString("login_token", "");
        //当前的令牌key
        String token_key = LoginHelper.GetLoginKey();
        Log.i(String.valueOf(mContext), "dasdasdaas");
        String url = LocalStorageHelper.getTokenUrl() + "v1/Article/getArticleCategoryList";
        NetRequest.encryptionRequest(url, new String[]{
                        HttpAuthToken.getStringArg("token_key", token_key),
                        HttpAuthToken.getStringArg("token", login_token)
                },
                new RequestInterface() {
                    @Override
                    public void success(int code, InputStream is) {
                        JSONObject jsonObject = NetworkTools.streamToJson(is);

                        String json = jsonObject.toString();
                        Log.i(String.valueOf(mContext), "获取登录状态成功" + json);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The reply is parsed again from its string form. For example,
                                    // {"code":2} gives getString("code") as "2", which triggers
                                    // the logout. A missing code throws, the exception is
                                    // swallowed, and nothing happens.
                                    JSONObject resultObject = new JSONObject(String.valueOf(jsonObject));
                                    String errorCode = resultObject.getString("code");
                                    if (errorCode.equals("2")) {
                                        MainActivity.logoutToLoginPage(HomeItemMoreActivity.this);
                                    }

                                } catch (Exception e) {

                                }
                            }
                        });

                    }

                    @Override
                    public void failed(int code) {

                    }
                });
    }

    //微信回调
    private WXResponse wechatResponse = new WXResponse() {

        // Both WeChat results are only logged; the screen does not change.
        @Override
        public void success(JSONObject json) {

            Log.i(getCallingPackage(), "成功");
        }

        @Override
        public void failed(String errCode) {
            Log.i(getCallingPackage(), "失败");
        }
    };

    /*
     * 微信分享
     * */
    public void weixinShare(String type, String url) {
        // The parameter named url receives the article's plain text from the share dialog, not a
        // link.
        Log.i(getCallingPackage(),"触发微信 普通 分享");
        Log.i(getCallingPackage(),"type ： "+type);
        Log.i(getCallingPackage(),"url ： "+url);
        // Integer.parseInt turns type "0" or "1" into 0 or 1. The call also passes the logo
        // bitmap, the app name and the article title, which needs homeItemDateBean to be loaded,
        // as the share click ensures.
        WXEntryActivity.weichatShare(mContext, Integer.parseInt(type), url,
                BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.logo1),
                AppUtils.getAppName(mContext), homeItemDateBean.getData().getArticle_title(), wechatResponse);



    }



    @Override
    protected int initLayout() {
        // Layout that supplies the back, like, favourite and share buttons, the title, content and
        // view-count text, and the bottom bar.
        return R.layout.home_item_more_activity;
    }
}
