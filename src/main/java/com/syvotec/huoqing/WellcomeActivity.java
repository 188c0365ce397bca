/*
 * Shows a splash layout, then after two seconds opens LoginMainActivity and finishes itself. The
 * delayed start is posted on the handler field and removed in onDestroy, so a splash closed early
 * starts nothing. Permission results are passed on to PermissionHelper, and on Android 10 and
 * above the immersive flags are set again whenever the window gains focus.
 */
package com.syvotec.huoqing;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.syvotec.huoqing.PermissionGroup.PermissionHelper;
import com.syvotec.huoqing.tools.StatusController;

public class WellcomeActivity extends Activity {

    // Holds the delayed start, so leaving the splash early cancels it.
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏沉浸
        StatusController.translucentStatusBar(this);

        setContentView(R.layout.activity_wellcome);
        initView();

        StatusController.changeStatusTextColor(this,true);
    }

    private void initView() {
        //延时跳转
        handler.postDelayed(new Runnable() {
            public void run() {
                //执行
                gotoMain();
            }
        }, 2000);
    }


    @Override
    protected void onDestroy() {
        // A null token matches every pending callback and message, so the queued gotoMain is
        // dropped as well.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void gotoMain() {
        Intent intent;
        intent = new Intent(this, LoginMainActivity.class);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so Back from the login screen does not
        // return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands each result to PermissionHelper after the default handling.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //在onWindowFocusChanged()重新设置沉浸式标志位。
        // 29 代表 Android 10.0系统
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Content is laid out behind the status and navigation bars and the navigation bar is
            // hidden; sticky mode lets a swipe show it briefly before it hides again, and setting
            // the flags on each focus gain restores them when focus returns.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


}
