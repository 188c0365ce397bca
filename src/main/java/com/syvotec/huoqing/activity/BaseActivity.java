/*
 * Base for the app's activities; it fixes the onCreate order that subclasses rely on. That order
 * is theme and initUp, then the framework's onCreate, EventBus registration, layout, initView,
 * initData and finally a connectivity receiver. onDestroy undoes both registrations. The class
 * also keeps text from scaling with the system font size, and offers navigation helpers that start
 * activities from mContext. When connectivity is lost it calls the onNoNetwork hook and shows a
 * single error dialog.
 */
package com.syvotec.huoqing.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syvotec.huoqing.R;
import com.syvotec.huoqing.dialog.ButtonDialogUtils;
import com.syvotec.huoqing.tools.StatusController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//这个类是专门用来初始化类
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before initView; the navigate helpers need it to be set.
     */
    public Context mContext;//Context类
    private IntentFilter intentFilter;//IntentFilter意图过滤器
    private NetworkChangeReceiver networkChangeReceiver;//网络广播接收器
    private Dialog networkErrorDialog;//Dialog类

    //在使用这个类的时候进行初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        // initUp runs before super.onCreate and before any layout exists, so subclasses may only
        // adjust window or status bar state there.
        initUp();
        super.onCreate(savedInstanceState);
        //加入EventBus事件总线注册
        EventBus.getDefault().register(this);
        /*通知栏状态栏文字颜色改变*/
        StatusController.changeStatusTextColor(BaseActivity.this, true);
        mContext = this;//代表当前状态的一个活动
        // Must come before initView, whose findViewById calls would otherwise find nothing.
        // EventBus registration comes earlier, so sticky events reach onEvent before views are
        // bound.
        setContentView(initLayout());//加载这个布局
        initView();//绑定控件的方法，在子活动中重写
        initData();//处理数据的方法，在子活动中重写
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
        // Registered last, so no connectivity broadcast reaches a half-built screen; onDestroy
        // unregisters it along with EventBus.
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    //销毁时注销EventBus和网络广播接收器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkChangeReceiver);
    }

    //在改变配置的时候触发
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calling getResources applies the font-scale reset at once when the user changes the
        // system font size.
        if (newConfig.fontScale != 1) {
            this.getResources();
        }
    }

    //设置Layout(必须要用，要不然导致不能显示出来)
    protected abstract int initLayout();

    //设置当前布局文件初始化的方法
    protected abstract void initUp();

    //控件的初始化方法
    protected abstract void initView();

    //数据的初始化
    protected abstract void initData();

    //系统字体大小调整的时候仍然保持原样的方法
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any font scale other than 1 replaces the configuration with defaults. At a system scale
        // of 1.3, text is still drawn at 1.0, the size the layouts were designed for.
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * 重写接收事件的方法
     *
     * @param event
     */
    //监测事件的方法
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(Object event) {

    }

    //有网络的时候触发的方法
    protected void onNetwork() {
    }

    //没有网络的时候触发的方法
    protected void onNoNetwork() {
    }

    //不带参数的方法
    public void navigateTo(Class cls) {
        // Uses mContext, so this and the other helpers only work after onCreate has assigned it.
        Intent intent = new Intent(mContext, cls);
        startActivity(intent);
    }

    //带FLAG的参数（传入flags通过Intent传过去）
    public void navigateToWithFlag(Class cls, int flags) {
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(flags);
        startActivity(intent);
    }

    //带Bundle参数（传入Bundle通过Intent传过去）
    public void navigateToWithBundle(Class cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 网络改变的广播接收器
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);//获取连接管理者
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();//获取网络状态
            // Only an active network that reports itself available counts as connected; having no
            // active network also means offline.
            if (networkInfo != null && networkInfo.isAvailable()) {//如果当前网络不为空且可用
                onNetwork();
            } else {
                onNoNetwork();
                // one notice at a time: the one shown for an earlier loss goes
                if (networkErrorDialog != null) networkErrorDialog.dismiss();
                // Both buttons close the dialog. The listener reads networkErrorDialog when
                // clicked, so it acts on the newest dialog.
                networkErrorDialog = ButtonDialogUtils.getTopDialog(mContext, R.layout.sv_layout_error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (v.getId()) {
                                    case R.id.ischeckBtn://自身取消按钮
                                        networkErrorDialog.dismiss();//取消当前界面
                                        networkErrorDialog.cancel();
                                        break;
                                    case R.id.claneBtn:
                                        networkErrorDialog.dismiss();
                                        break;
                                }
                                // Runs after the switch, so a tap on any other clickable view in
                                // the dialog layout closes it too.
                                networkErrorDialog.dismiss();
                            }
                        });
                    }
                });
                networkErrorDialog.show();
            }
        }
    }
}
