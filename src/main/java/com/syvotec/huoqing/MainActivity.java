/*
 * Runs the app's main screen: a four-page pager (home, center, news, mine) driven by bottom
 * buttons whose icons and status-bar text colour follow the selected page. It also routes
 * notification launch intents to chat, article or web screens, and owns a static long-lived link.
 * Messages on that link are passed to an open chat screen, played as downloaded voice, or spoken
 * as an amount. At creation it checks permissions, the device id and the app version; tapping a
 * tab also checks login state, which can end in the logout dialog. initData uses mViewPager found
 * in initView, so initView must run first; survivalLink, mViewPager and Instance are static and
 * reached from other screens.
 */
package com.syvotec.huoqing;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.mtjsoft.voice.VoicePlay;

import com.syvotec.huoqing.ChatUIGroup.activity.ChatActivity;
import com.syvotec.huoqing.ChatUIGroup.widget.MediaManager;
import com.syvotec.huoqing.Fragment.CenterFragment;
import com.syvotec.huoqing.Fragment.HomeFragment;
import com.syvotec.huoqing.Fragment.MineFragment;
import com.syvotec.huoqing.Fragment.NewsFragment;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.NetRequestGroup.DownloadUtils;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.JavaWebSocket.LongLinksUtils;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.OaidTools.OaidHelper;
import com.syvotec.huoqing.PermissionGroup.PermissionCheckEvent;
import com.syvotec.huoqing.PermissionGroup.PermissionHelper;
import com.syvotec.huoqing.SpecialWidget.NumPointView;
import com.syvotec.huoqing.WebView.WebActivity;
import com.syvotec.huoqing.activity.BaseActivity;
import com.syvotec.huoqing.activity.FinishActivity;
import com.syvotec.huoqing.activity.HomeItemMoreActivity;
import com.syvotec.huoqing.appopen.ApplicationUtils;
import com.syvotec.huoqing.bean.ChatNewMessageBean;
import com.syvotec.huoqing.dialog.ButtonDialogUtils;
import com.syvotec.huoqing.tools.AppUtils;
import com.syvotec.huoqing.tools.MyLog;
import com.syvotec.huoqing.tools.NoScrollViewPager;
import com.syvotec.huoqing.tools.NotificationControl;
import com.syvotec.huoqing.tools.StatusController;
import com.open.hule.library.entity.AppUpdate;
import com.open.hule.library.utils.UpdateManager;
import com.scanz.scanz.zbar.ScanzCaptureActivity;
import com.tamsiree.rxkit.view.RxToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面。拥有：长连接消息，长连接语音播报。切换Fragment，通知导航
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Last page chosen by a bottom button, using the page indices set by the order of mList: 0
     * home, 1 center, 2 news, 3 mine.
     */
    public static int tempPage = 0;
    /**
     * Points at the most recently created instance, set at the start of initView.
     */
    public static MainActivity Instance;
    /**
     * Time of the last back press, used by onKeyDown for the two-second double-press exit.
     */
    private long exitTime = 0;
    public NewsFragment newsFragment;
    public static int currentChatUserId = 0;//当前聊天的用户ID
    /**
     * Numeric badge bound to R.id.msgPointView in the window's decor view.
     */
    public NumPointView msgPointV;

    /**
     * Created in initData; static, so onNetwork, onRestart, onDestroy and logoutToLoginPage all
     * act on the same link.
     */
    public static LongLinksUtils survivalLink;
    /**
     * Created on the first push_to_account message and reused for later ones.
     */
    private VoicePlay voicePlay;
    private LinearLayout homePageBtn, centerPageBtn, newsPageBtn, minePageBtn;

    public static String currentUserPhone = "";//当前的用户的手机号
    private HomeFragment homePage;
    private CenterFragment centerFragment;
    private MineFragment mineFragment;
    private FragmentPagerAdapter mAdapter;
    public static NoScrollViewPager mViewPager;
    /**
     * Starts at 0 to match the home page shown first. previousPage stays -1 until the first page
     * switch.
     */
    private int currentPage = 0;
    private int previousPage = -1;
    private ArrayList<Fragment> mList = new ArrayList<>();

    /**
     * Target and uptime of the last activity start, kept by checkDoubleClick to drop repeated
     * starts.
     */
    private long mClickTime;
    private String mActivityJumpTag;

    private Dialog buttonDialogUtils;
    private boolean needStartLink = false;//长连接需要启动的标记


    /**
     * Switches without animation. It relies on the static mViewPager, so it only works after
     * initView has run; the ViewPager listener then updates the button icons.
     */
    public static void changePage(int value) {
        mViewPager.setCurrentItem(value, false);
    }

    @Override
    protected void initView() {
        Instance = this;
        // Handles the launch intent before any view lookup; each branch only starts another
        // activity, so no view is needed yet.
        newMsgOnclick(getIntent());
        mViewPager = findViewById(R.id.mainViewPager);

        homePageBtn = findViewById(R.id.home);
        centerPageBtn = findViewById(R.id.center);
        newsPageBtn = findViewById(R.id.news);
        minePageBtn = findViewById(R.id.mine);

        // Built over the decor view so the badge can be found anywhere in the inflated layout.
        msgPointV = new NumPointView(getWindow().getDecorView(), R.id.msgPointView);

        homePageBtn.setOnClickListener(this);
        centerPageBtn.setOnClickListener(this);
        newsPageBtn.setOnClickListener(this);
        minePageBtn.setOnClickListener(this);

        // Requests the battery-optimization exemption only when it is not already granted, then
        // takes a wake lock, both before initData starts the link.
        if (!PermissionHelper.isIgnoringBatteryOptimizations(this)) {
            PermissionHelper.getIgnoringBatteryOptimizations(this);
        }
        PermissionHelper.acquireWakeLock(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("测试推送 来了新intent");
        newMsgOnclick(intent);
    }

    /**
     * The start key defaults to -1, so a normal launch without the extra matches no type and only
     * logs. For a chat type, the user id (default 0) and name are copied to ChatActivity.
     */
    private void newMsgOnclick(Intent startIntent) {
        int type = startIntent.getIntExtra("notificationStartKey", -1);

        System.out.println("测试推送 type 启动类型 ：" + type);

        // 0：聊天，3：文章详情，1：网页
        if (type == NotificationControl.TYPE_CHAT) {
            System.out.println("测试推送 打开聊天界面");
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("intent_user_id", startIntent.getIntExtra("intent_user_id", 0));
            intent.putExtra("intent_user_name", startIntent.getStringExtra("intent_user_name"));
            startActivity(intent);
        } else if (type == NotificationControl.TYPE_ARTICLE) {
            Intent intent = new Intent(mContext, HomeItemMoreActivity.class);
            intent.putExtra("article_id", startIntent.getStringExtra("article_id"));
            intent.putExtra("article_title", startIntent.getStringExtra("article_title"));
            // The article screen always gets "0.0" as its view count.
            intent.putExtra("show_views", "0.0");
            mContext.startActivity(intent);
        } else if (type == NotificationControl.TYPE_WEB) {
            System.out.println("测试推送 打开web界面");
            // The web screen gets the notification url and an empty WebViewName.
            Bundle bundle = new Bundle();
            bundle.putString("url", startIntent.getStringExtra("url"));
            bundle.putString("WebViewName", "");
            navigateToWithBundle(WebActivity.class, bundle);
        } else {
            System.out.println("测试推送 正常启动");
        }
    }

    @Override
    protected void initData() {
        //检测一下权限
        checkTargetPermission();

        // The order of these adds fixes the page indices that onClick, setBtnStyle and tempPage
        // assume: 0 home, 1 center, 2 news, 3 mine.
        homePage = new HomeFragment();

        mList.add(homePage);
        centerFragment = new CenterFragment();
        mList.add(centerFragment);
        newsFragment = new NewsFragment();
        mList.add(newsFragment);
        mineFragment = new MineFragment();
        mList.add(mineFragment);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible fragment reaches the
        // resumed state; the others stay started.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mList.get(position);
            }

            @Override
            public int getCount() {
                return mList.size();
            }
        };

        // The limit equals the page count (4), so every fragment is kept alive and none is torn
        // down when switching pages.
        mViewPager.setOffscreenPageLimit(mList.size());

        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for every selection, including changePage calls from other screens, so the
                // icons always follow the shown page. The log prints currentPage + 1, the 1-based
                // number after the update.
                changeHighLightBtn(position);
                System.out.println("监听页面变更：" + (currentPage + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // The update check and the notification check run once per creation of this activity.
        androidUpdate();
        AppUtils.checkNotificationEnable(this);
        // The callbacks below run for the single static link. The needStartLink flag is set to
        // false on success and to true on failure or close.
        survivalLink = new LongLinksUtils(this, new LongLinksUtils.LongLinksEvent() {
            @Override
            public void onSettingSuccess() {
                MyLog.i("货擎","长链接设置成功");
                needStartLink = false;
            }

            @Override
            public void onSettingFailed() {
                MyLog.i("货擎","长链接设置失败");
                needStartLink = true;
            }

            @Override
            public void onGetMessage(ChatNewMessageBean chatNewMessageBean) {
                System.out.println("获取长链接数据：" + chatNewMessageBean.toString());

                MyLog.i("货擎","获取长链接数据");

                System.out.println("金额播报 getType：" + chatNewMessageBean.getType());
                // The chat branch applies only when ChatActivity is the current foreground
                // activity, matched by its simple class name. A chat message arriving elsewhere
                // matches no branch and is not handled here. A push_voice message is still handled
                // while the chat screen is open, because the first test needs type "chat".
                if (ApplicationUtils.currentActivityStr.equals(ChatActivity.class.getSimpleName()) && chatNewMessageBean.getType().equals("chat")) {
                    //长链接通信消息刷新
                    ((ChatActivity) ApplicationUtils.currentActivity).showWebSocketNewMessage(chatNewMessageBean);
                } else if (chatNewMessageBean.getType().equals("push_voice")) {
                    //指定语音播报
                    startVoice(chatNewMessageBean.getVoice_url());
                    MyLog.i("货擎","指定语音播报");
                } else if (chatNewMessageBean.getType().equals("push_to_account")) {
                    MyLog.i("货擎","金额播报："+chatNewMessageBean.getMoney());
                    System.out.println("金额播报："+chatNewMessageBean.getMoney());
                    System.out.println("金额播报 voicePlay 是否为空？："+(voicePlay == null));
                    // The player is created on first use with this activity as context, then kept
                    // in the field.
                    if (voicePlay == null) {
                        voicePlay = VoicePlay.with(MainActivity.this);
                    }
                    voicePlay.play(chatNewMessageBean.getMoney(), false, true);
                }
            }

            @Override
            public void onClose() {
                MyLog.i("货擎","长链接断开");
                needStartLink= true;
                if(NetworkTools.checkNetworkState(MainActivity.this) != NetworkTools.NetworkState.noNet) {
                    MainActivity.survivalLink.startLink();
                    MyLog.i("货擎","重新连接");
                }else {
                    MyLog.i("货擎","无网络，无法重连");
                }
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initUp() {
        StatusController.translucentStatusBar(this);
        StatusController.changeStatusTextColor(this, true);
    }

    @Override
    protected void onNoNetwork() {
        super.onNoNetwork();
    }

    @Override
    protected void onNetwork() {
        super.onNetwork();
        // survivalLink stays null until initData creates it, so a network callback arriving before
        // that does nothing.
        System.out.println("有网络了 survivalLink为空："+(survivalLink == null));
       if (survivalLink != null){
           survivalLink.startLink();
       }
    }

    /**
     * NotificationControl turns the notification uri into the intent to start.
     */
    public void onClickNotification(Uri uri) {
        startActivity(NotificationControl.handleNotificationContent(this, uri));
    }


    /**
     * Static so any BaseActivity can call it. An online link is closed first, so no more messages
     * arrive after logout. The dialog is built through runOnUiThread, so callers may be on a
     * background thread.
     */
    public static void logoutToLoginPage(BaseActivity activity) {
        if (survivalLink.isOnline()) {
            survivalLink.closeLink();
        }

        // A one-element array lets the click listener reach the dialog, which is assigned only
        // after the listener is created.
        Dialog[] dialogHolder = new Dialog[1];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogHolder[0] = ButtonDialogUtils.getCentDialog(activity, R.layout.buttom1_view_dialog, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.claneBtn:
                                // NEW_TASK with CLEAR_TASK removes every existing activity, this
                                // one included, so back cannot return to the main screen.
                                activity.navigateToWithFlag(FinishActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                dialogHolder[0].dismiss();
                                break;
                            case R.id.ischeckBtn:
                                // Logs out and clears the stored login key before opening the
                                // login screen in a fresh task.
                                LoginHelper.logoutAction(activity);
                                LoginHelper.ClearLogin_key(activity);
                                activity.navigateToWithFlag(LoginMainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                dialogHolder[0].dismiss();
                                dialogHolder[0].cancel();
                                break;
                        }
                        // Any other view id in the dialog also just closes it.
                        dialogHolder[0].dismiss();
                    }
                });
                dialogHolder[0].show();
             
            }
        });
    }

    private void changeHighLightBtn(int page) {
        // Reselecting the shown page does nothing. For example, going from 0 to 2 sets
        // previousPage 0 and currentPage 2, resets the home icon and highlights the news icon.
        if (page == currentPage) {
            return;
        }

        previousPage = currentPage;
        currentPage = page;

        setBtnStyle(false, previousPage);
        setBtnStyle(true, currentPage);

    }

    /**
     * Request code 2 is the one onActivityResult checks before opening the scanned text in
     * WebActivity.
     */
    public static void startScan(Activity context) {
        Intent intent = new Intent(context, ScanzCaptureActivity.class);
        context.startActivityForResult(intent, 2);
    }

    /**
     * status true picks the highlighted drawable, the one with the l prefix; false picks the
     * normal one. Each call also sets the status-bar text colour (true for pages 0 to 2, false for
     * page 3). changeHighLightBtn calls this for the old page first, so the colour of the new page
     * wins. An index outside 0 to 3 leaves currentBtn null and returns.
     */
    private void setBtnStyle(boolean status, int page) {

        LinearLayout currentBtn = null;
        Drawable icon = null;

        switch (page) {
            case 0:
                StatusController.changeStatusTextColor(this, true);
                currentBtn = homePageBtn;
                icon = status ? ContextCompat.getDrawable(this, R.mipmap.lhome) :
                        ContextCompat.getDrawable(this, R.mipmap.home);
                break;
            case 1:
                StatusController.changeStatusTextColor(this, true);
                currentBtn = centerPageBtn;
                icon = status ? ContextCompat.getDrawable(this, R.mipmap.lcenter) :
                        ContextCompat.getDrawable(this, R.mipmap.center);
                break;
            case 2:
                StatusController.changeStatusTextColor(this, true);
                currentBtn = newsPageBtn;
                icon = status ? ContextCompat.getDrawable(this, R.mipmap.lnews) :
                        ContextCompat.getDrawable(this, R.mipmap.news);
                break;
            case 3:
                StatusController.changeStatusTextColor(this, false);
                currentBtn = minePageBtn;
                icon = status ? ContextCompat.getDrawable(this, R.mipmap.lmine) :
                        ContextCompat.getDrawable(this, R.mipmap.mine);
                break;
            default:
                System.out.println("error for button change.");
                break;
        }

        if (currentBtn == null) {
            return;
        }

        // Expects each tab layout's first child to be its ImageView.
        ImageView imageView = (ImageView) currentBtn.getChildAt(0);
        imageView.setImageDrawable(icon);
    }


    @Override
    public void onClick(View v) {
        // Each tab starts the asynchronous login check and then switches page at once. If the
        // server later reports code 2, the logout dialog appears over the new page. Unknown ids
        // return before changing page.
        switch (v.getId()) {
            case R.id.center:
                isLogin();
                tempPage = 1;// center
                break;
            case R.id.home:
                isLogin();
                tempPage = 0;//home
                break;
            case R.id.mine:
                isLogin();
                tempPage = 3;// mine
                break;
            case R.id.news:
                isLogin();
                tempPage = 2;//news
                break;
            default:
                return;
        }
        MainActivity.changePage(tempPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When returning from the stopped state, an offline link is restarted.
        if (!survivalLink.isOnline()) {
            survivalLink.startLink();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared static link. A new instance builds a fresh one in initData.
        if (MainActivity.survivalLink != null) {
            MainActivity.survivalLink.closeLink();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Activity.startActivity also goes through this method, so every start from this activity
        // passes the double-click filter.
        if (checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * The tag is the target class name, or else the intent action; intents with neither are always
     * allowed. The same tag within 500 ms is refused. For example, starting ChatActivity at uptime
     * 10000 and again at 10300 refuses the second; at 10600 it is allowed. The time is updated
     * even when a start is refused, so taps every 400 ms keep being refused.
     */
    protected boolean checkDoubleClick(Intent intent) {
        boolean isAllowStartActivity = true;
        String tag = "";
        if (null != intent.getComponent()) {
            tag = intent.getComponent().getClassName();
        } else if (null != intent.getAction()) {
            tag = intent.getAction();
        } else {
            return true;
        }

        if (tag.equals(mActivityJumpTag) && mClickTime >= (SystemClock.uptimeMillis() - 500)) {
            isAllowStartActivity = false;
        } else {
            isAllowStartActivity = true;
        }
        mActivityJumpTag = tag;
        mClickTime = SystemClock.uptimeMillis();
        return isAllowStartActivity;
    }


    /**
     * Downloads the file at url, then plays it through MediaManager. A failed download is only
     * logged.
     */
    public void startVoice(String url) {
        DownloadUtils.doDownload(this, url, new DownloadUtils.DownloadEvent() {
            @Override
            public void onFileDownloadSuccess(File mp3File) {
                System.out.println("语音加载完成");
                MediaManager.playSound(MainActivity.this, mp3File.getPath(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        System.out.println("语音播放完毕");
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                System.out.println("语音加载失败");
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calls getResources only to make it reset a non-default font scale right away.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {  //非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();  //设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press, or any press more than 2000 ms after the last recorded one, shows a
        // toast and records the time. For example, presses at 5000 and 6500 exit; presses at 5000
        // and 7600 show the toast again. An exit finishes this activity and ends the process with
        // System.exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                RxToast.normal("再按一次退出");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void androidUpdate() {
        // Sends the stored login key as token_key. The stream is parsed to JSON in the callback,
        // and the result is handled on the UI thread. Request failures are ignored.
        NetRequest.encryptionRequest("https://admin.app-server.example/index.php/api/v1/getVersion",
                new String[]{
                        HttpAuthToken.getStringArg("token_key", LoginHelper.GetLoginKey()),

                }, new RequestInterface() {
                    @Override
                    public void success(int backCode, InputStream inputStream) {
                        JSONObject result = NetworkTools.streamToJson(inputStream);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    System.out.println("获取到的参数(获取最新版本)：---  " + result.toString());
                                    System.out.println("当前版本：---  " + AppUtils.getVersionCode(MainActivity.this));
                                    try {
                                        // Only code "1" is handled; any other code is logged.
                                        if (result.getString("code").equals("1")) {
                                            //服务器的版本信息
                                            JSONObject versionInfo = result.getJSONObject("data").getJSONObject("version");
                                            // Compares the server's version_code with the
                                            // installed version code. For example, 12 against 11
                                            // starts the update; 11 against 11 posts noUpdate.
                                            if ((versionInfo.getInt("version_code")) > AppUtils.getVersionCode(MainActivity.this)) {
                                                //有新版本
                                                EventBus.getDefault().postSticky("hasUpdate");
                                                // The shown version is "V " followed by the server's
                                                // version string.
                                                String version = "V " + versionInfo.getString("version");
                                                String url = versionInfo.getString("url");
                                                String content = versionInfo.getString("content");
                                                AppUpdate appUpdate = new AppUpdate.Builder()
                                                        .newVersionUrl(url)
                                                        .newVersionCode(version)
                                                        .updateResourceId(R.layout.dialog_update)
                                                        .updateTitle(R.string.update_title)
                                                        .updateContentTitle(R.string.update_content_lb)
                                                        .updateInfo(content)
                                                        .isSilentMode(false)
                                                        .forceUpdate(0)
                                                        .md5("")
                                                        .build();

                                                new UpdateManager().startUpdate(MainActivity.this, appUpdate);
                                            }else {
                                                //无新版本
                                                EventBus.getDefault().postSticky("noUpdate");
                                            }
                                        } else {
                                            System.out.println("获取版本号失败：" + result.getString("code"));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    System.out.println("获取版本号失败：没有数据");
                                }

                            }
                        });
                    }

                    @Override
                    public void failed(int backCode) {

                    }
                });
    }


    //判断是否登录
    private void isLogin() {

        SharedPreferences storage = LocalStorageHelper.getStorage(MainActivity.this);
        String token = storage.getString("login_token", "");

        String loginKey = LoginHelper.GetLoginKey();
        System.out.println("dasdasdaas");
        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/Article/getArticleCategoryList",
                new String[]{
                        HttpAuthToken.getStringArg("token_key", loginKey),
                        HttpAuthToken.getStringArg("token", token)
                }, new RequestInterface() {
                    @Override
                    public void success(int backCode, InputStream inputStream) {
                        JSONObject result = NetworkTools.streamToJson(inputStream);
                        if (result == null) return;
                        String resultText = result.toString();
                        System.out.println("获取登录状态成功" + resultText);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Rebuilds the JSON from the text captured in the callback
                                    // before checking its code.
                                    JSONObject result = new JSONObject(resultText);
                                    if (result.getString("code").equals("2")) {
                                        logoutToLoginPage(MainActivity.this);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void failed(int backCode) {

                    }
                });
    }


    /**
     * 跳转到相关的Activity（并且设置跳转模式）
     *
     * @param act
     */
    @Override
    public void navigateToWithFlag(Class act, int flags) {
        Intent intent = new Intent(this, act);
        intent.setFlags(flags);
        startActivity(intent);
    }


    private void checkTargetPermission() {
        // Asks for network, wifi and external storage access. Both callbacks start the OAID
        // lookup.
        PermissionHelper.checkPermission(this, new PermissionCheckEvent() {
            @Override
            public void permissionSuccess() {
                checkOaidPermission(MainActivity.this);
            }

            @Override
            public void permissionFailed() {
                checkOaidPermission(MainActivity.this);
            }
        }, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void checkNotificationPermission() {
        PermissionHelper.checkPermission(this, new PermissionCheckEvent() {
            @Override
            public void permissionSuccess() {
            }

            @Override
            public void permissionFailed() {
            }
        }, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    /**
     * Registers the listener before requesting the ids, so an id delivered during getDeviceIds is
     * not missed. The listener records OAID support together with the id.
     */
    public static void checkOaidPermission( Activity context) {
        OaidHelper.getInstance().addOaidListener(new OaidHelper.OaidListener() {
            @Override
            public void onOaid(String oaid) {
                ApplicationUtils.setIsSupportOaid(true, oaid);
            }
        });

        OaidHelper.getInstance().getDeviceIds(context);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to PermissionHelper so that its pending PermissionCheckEvent
        // callbacks can fire.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode为：" + requestCode);
        System.out.println("resultCode为：" + resultCode);
        // Only a successful result for request code 2, the scan started by startScan, is handled.
        // Its extra_string text is opened as a url in WebActivity with an empty WebViewName.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String content = data.getStringExtra("extra_string");
            System.out.println("获得的二维码数据 temp 为：" + content);
            Bundle bundle = new Bundle();
            bundle.putString("url", content);
            bundle.putString("WebViewName", "");
            navigateToWithBundle(WebActivity.class, bundle);
        }
    }
}
