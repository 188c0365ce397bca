/*
 * Settings screen. initView points six buttons at this activity, and onClick sends each to
 * closing, password reset, account switching, feedback, about or logout. Logout asks for
 * confirmation, waits for the server call, then clears local login data and web storage and
 * restarts at the login page in a new task. Account switching goes through IdentityActivity, and
 * onActivityResult opens the login page in change-account mode when the result asks for it.
 */
package com.syvotec.huoqing.activity;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.LoginFunctionActivity;
import com.syvotec.huoqing.LoginMainActivity;
import com.syvotec.huoqing.MainActivity;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.dialog.ChooseDialog;
import com.syvotec.huoqing.tools.StatusController;

/**
 * 设置：修改密码、切换账号、意见反馈、关于、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult to recognise the IdentityActivity result.
     */
    private static final int RequestCode_identity = 1;

    @Override
    protected int initLayout() {
        return R.layout.setting_activity;
    }

    @Override
    protected void initUp() {
        StatusController.translucentStatusBar(this);
    }

    @Override
    protected void initView() {
        StatusController.changeStatusTextColor(this, true);
        StatusController.setStatusBarColor(this, R.color.white);

        findViewById(R.id.asbackBtn).setOnClickListener(this);
        findViewById(R.id.changePwdBtn).setOnClickListener(this);
        findViewById(R.id.changeAccountBtn).setOnClickListener(this);
        findViewById(R.id.opinionBtn).setOnClickListener(this);
        findViewById(R.id.aboutBtn).setOnClickListener(this);
        findViewById(R.id.logoutBtn).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.asbackBtn:
                finish();
                break;
            case R.id.changePwdBtn:
                // 修改密码：手机号为当前用户（MineFragment 获取用户信息时记下），在该页锁定
                Intent intent = new Intent(this, LoginFunctionActivity.class);
                // Opens LoginFunctionActivity in reset-password mode, passing along whatever phone
                // is currently stored in MainActivity.currentUserPhone.
                intent.putExtra(LoginFunctionActivity.intent_key_func_type, LoginFunctionActivity.func_type_reset_pwd);
                intent.putExtra(LoginFunctionActivity.intent_key_phone, MainActivity.currentUserPhone);
                startActivity(intent);
                break;
            case R.id.changeAccountBtn:
                // This screen stays open; the outcome is handled in onActivityResult.
                startActivityForResult(new Intent(this, IdentityActivity.class), RequestCode_identity);
                break;
            case R.id.opinionBtn:
                navigateTo(OpinionActivity.class);
                break;
            case R.id.aboutBtn:
                navigateTo(AboutActivity.class);
                break;
            case R.id.logoutBtn:
                // Logout starts only from onSubmit; cancelling leaves everything as it is.
                new ChooseDialog(this, "确定退出登录？", new ChooseDialog.ChooseDialogEvent() {
                    @Override
                    public void onSubmit() {
                        logout();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
                break;
        }
    }

    // 退出登录：通知服务器，清除本地 token 与网页存储，回到登录页（清空任务栈）
    private void logout() {
        // Local cleanup waits for the callback from logoutNetAction and then moves to the UI
        // thread. Login data is cleared first, then web storage, and only then does the login page
        // open with NEW_TASK and CLEAR_TASK, so Back cannot return to screens that were signed in.
        LoginHelper.logoutNetAction(this, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginHelper.logoutAction(SettingActivity.this);
                        LoginHelper.ClearWebView(SettingActivity.this);
                        navigateToWithFlag(LoginMainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                });
            }
        });
    }

    /**
     * IdentityActivity 总是返回 RESULT_CANCELED；切换或添加账号时带 result_needFinish = 1
     * 和要登录的手机号（添加账号时为空）。此时以切换账号模式打开登录页。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Null data, or any needFinish value other than 1, leaves the
        // user on this screen.
        if (requestCode != RequestCode_identity || data == null
                || data.getIntExtra(IdentityActivity.Intent_result_needFinish, 0) != 1) {
            return;
        }
        // Only local login data is cleared here; unlike logout(), no server call is made first.
        LoginHelper.logoutAction(this);
        Intent intent = new Intent(this, LoginMainActivity.class);
        intent.putExtra(LoginMainActivity.Intent_key_changeAccount, LoginMainActivity.Intent_val_changeAccount);
        // The phone is passed on as received, so it is null when an account is being added.
        intent.putExtra(LoginMainActivity.Intent_key_changeAccount_phone,
                data.getStringExtra(LoginMainActivity.Intent_key_changeAccount_phone));
        // Clearing the task removes settings and every earlier screen before the login page shows.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
