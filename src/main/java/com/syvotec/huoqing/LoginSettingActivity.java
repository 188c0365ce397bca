/*
 * Lets the user enter a token key, check it against the server, and on success store the key and
 * the returned token URL before the screen closes. The view hooks bind the widgets and click
 * listeners, and the OK button passes the field's text to the static hasTokenKey, whose finish
 * callback runs only on a success reply. Touches are intercepted so that a tap outside a focused
 * text field hides the soft keyboard.
 */
package com.syvotec.huoqing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.activity.BaseActivity;
import com.syvotec.huoqing.tools.StatusController;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSettingActivity extends BaseActivity implements View.OnClickListener {

    private Button clearEdText;
    private ImageButton asbackBtn;
    private Button ok_Key;
    private EditText key_EditText;

    @Override
    protected int initLayout() {
        return R.layout.login_setting_activity;
    }

    @Override
    protected void initView() {
        StatusController.changeStatusTextColor(LoginSettingActivity.this, true);
        StatusController.setStatusBarColor(LoginSettingActivity.this, R.color.white);
        asbackBtn = findViewById(R.id.asbackBtn);
        ok_Key = findViewById(R.id.ok_Key);
        key_EditText = findViewById(R.id.token_key);
        clearEdText = findViewById(R.id.clearEdText);
    }

    @Override
    protected void initData() {
        initOnClick();

        System.out.println("显示头部连接：" + LocalStorageHelper.getTokenUrl() + "");
        // Prefills the field with the key held by LoginHelper; hasTokenKey writes an accepted key
        // there through SaveLoginKey.
        key_EditText.setText(LoginHelper.GetLoginKey());

    }

    @Override

    protected void initUp() {
        //设置状态栏沉浸,然后将背景上移到状态栏
        StatusController.translucentStatusBar(this);
    }


    //全局点击事件
    private void initOnClick() {
        asbackBtn.setOnClickListener(this);
        ok_Key.setOnClickListener(this);
        clearEdText.setOnClickListener(this);
    }

    //全局控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.asbackBtn:
                finish();
                break;
            case R.id.clearEdText:
                key_EditText.setText("");
                break;
            case R.id.ok_Key:
                // The text is sent as entered, even when empty, so the server's reply decides
                // whether it is valid; finish runs only through the success branch of hasTokenKey.
                hasTokenKey(LoginSettingActivity.this, key_EditText.getText().toString(), new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                break;
        }
    }


    //是否绑定密钥
    public static void hasTokenKey(final Activity context, final String token_key, final Runnable onSuccess) {
        // One HUD per call is shared by both callbacks, so each outcome replaces the spinner with
        // a success or error message.
        final SVProgressHUD progressHUD = new SVProgressHUD(context);
        progressHUD.showWithStatus("正在请求...");
        // The key is sent as a single encrypted argument; NetRequest then calls either success
        // with the reply body stream or failed with a code.
        NetRequest.encryptionRequest("https://admin.example/index.php/api/v1/TokenKey/hasTokenKey", new String[]{HttpAuthToken.getStringArg("token_key", token_key)}, new RequestInterface() {
            @Override
            public void success(int code, InputStream inputStream) {
                final JSONObject responseJson = NetworkTools.streamToJson(inputStream);

                String responseText = responseJson.toString();

                Log.i("LoginSettingActivity", "获取密钥绑定成功" + responseText);
                System.out.println("获取密钥绑定成功" + responseText);
                JSONObject object = null;
                final String jsonMsg;
                final String status;
                try {
                    // The reply is parsed again from its string form, and msg and code are both
                    // read as strings, so a numeric code 1 also matches "1" below. A reply missing
                    // either key returns here and leaves the HUD as it is.
                    object = new JSONObject(String.valueOf(responseJson));
                    jsonMsg=object.getString("msg");
                    status=object.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                final JSONObject finalObject = object;
                // The HUD and Handler work moves onto the UI thread, so the Handler created there
                // posts onSuccess to the main looper.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status.equals("1")) {
                            progressHUD.showSuccessWithStatus(jsonMsg, SVProgressHUD.SVProgressHUDMaskType.Black);
                            LoginHelper.SaveLoginKey(context, token_key);
                            String token_url = "";
                            try {
                                // A missing data object or token_url leaves token_url empty, and
                                // that empty value is still saved below.
                                token_url = finalObject.getJSONObject("data").getString("token_url");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println("头部连接："+token_url);
                            LocalStorageHelper.saveTokenUrl(token_url);
                            // Blanks the stored login_token each time a key is accepted.
                            SharedPreferences.Editor localEdit = LocalStorageHelper.getStorage(context).edit();
                            localEdit.putString("login_token", "");
                            localEdit.apply();
                            // The 500 ms delay leaves the success message on screen before
                            // onSuccess, here finish, closes the activity.
                            new Handler().postDelayed(onSuccess, 500);
                        } else {
                            System.out.println("触发错误，关闭框");
                            // Removes the spinner at once before showing the server's msg as an
                            // error; neither the key nor the URL is saved.
                            progressHUD.dismissImmediately();
                            progressHUD.showErrorWithStatus(jsonMsg, SVProgressHUD.SVProgressHUDMaskType.Black);
                        }
                    }
                });
            }

            @Override
            public void failed(int code) {
                // A request failure shows a fixed error message and neither saves the key nor
                // calls onSuccess.
                progressHUD.showErrorWithStatus("绑定失败", SVProgressHUD.SVProgressHUDMaskType.Black);
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks the keyboard, and the event still goes through normal dispatch
        // so the tap reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();  //获取当前的焦点
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 将事件分发给窗口中的组件
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    //判断点击位置是否在输入框之外，是则需要隐藏软键盘
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText qualifies; any other focus, or none, returns false and leaves
        // the keyboard alone. Making the cursor visible is a side effect of every check.
        if ((v != null) && (v instanceof EditText)) {
            ((TextView) v).setCursorVisible(true);// 显示输入框里面的光标

            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Window-relative touch coordinates are compared with the field's bounds in the
            // window, exclusive at the edges: a field at (40,300) sized 600x120 spans 40–640 by
            // 300–420, so a tap at (100,500) lies below it and returns true.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
