/*
 * A feedback form. Tapping submit sends the typed text with the stored token and the current token
 * key to the feedback endpoint. The reply's "code" and "msg" pick a success or error HUD, shown on
 * the UI thread. Touch dispatch is overridden so that a tap outside the focused EditText hides the
 * soft keyboard.
 */
package com.syvotec.huoqing.activity;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.tools.StatusController;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 意见反馈
 */

public class OpinionActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton asbackBtn;
    private Button submit;
    private SVProgressHUD progressHUD = null;

    private EditText message;

    @Override
    protected int initLayout() {
        return R.layout.opinion_activity;
    }

    @Override
    protected void initView() {
        StatusController.changeStatusTextColor(this, true);
        StatusController.setStatusBarColor(this, R.color.white);

        asbackBtn = findViewById(R.id.asbackBtn);
        submit = findViewById(R.id.submit);
        message = findViewById(R.id.message);

        // The HUD is created once here and reused for every reply, so the form can be submitted
        // more than once on the same page.
        progressHUD = new SVProgressHUD(mContext);

    }

    @Override
    protected void initData() {
        onClickId();
    }

    @Override
    protected void initUp() {
        StatusController.translucentStatusBar(this);
    }

    private void onClickId() {
        asbackBtn.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.asbackBtn:
                finish();
                break;
            case R.id.submit:
                // The text is sent as typed, with no trimming or length check here.
                addFeedback(message.getText().toString());
                break;
            default:
                break;
        }
    }

    private void addFeedback(String feedbackText) {
        final SharedPreferences localStorage = LocalStorageHelper.getStorage(this);
        String token = localStorage.getString("login_token", "");
        String tokenKey = LoginHelper.GetLoginKey();

        String feedbackUrl = LocalStorageHelper.getTokenUrl() + "v1/Feedback/addFeedback";

        String[] args = new String[3];

        // The arguments are built the same way as in other encrypted requests: the stored token
        // (empty if missing), the in-memory token key, and the message.
        args[0] = HttpAuthToken.getStringArg("token", token);
        args[1] = HttpAuthToken.getStringArg("token_key", tokenKey);
        args[2] = HttpAuthToken.getStringArg("message", feedbackText);

        NetRequest.encryptionRequest(feedbackUrl, args, new RequestInterface() {
            @Override
            public void success(int code, InputStream inputStream) {
                JSONObject jsonObject = NetworkTools.streamToJson(inputStream);
                String responseText = jsonObject.toString();
                Log.i(getCallingPackage(), "获取addFeedback成功" + responseText);

                try {
                    // getString throws if "msg" or "code" is missing. The catch below swallows
                    // that, so no HUD appears for such a reply.
                    JSONObject resultObject = new JSONObject(responseText);
                    final String msg = resultObject.getString("msg");
                    final String resultCode = resultObject.getString("code");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The code is compared as a string; org.json's getString turns a
                            // numeric 1 into "1". So {"code":1,"msg":"ok"} shows success and any
                            // other code shows the error HUD with the server's msg.
                            if (resultCode.equals("1")) {
                                progressHUD.showSuccessWithStatus(msg, SVProgressHUD.SVProgressHUDMaskType.Black);
                            } else {
                                progressHUD.showErrorWithStatus(msg, SVProgressHUD.SVProgressHUDMaskType.Black);
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }

            @Override
            public void failed(int code) {

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked for hiding the keyboard, and afterwards the event still goes
        // through normal dispatch, so the tapped view still gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Returning false here means the event was not handled by the window and onTouchEvent did
        // not consume it either.
        return onTouchEvent(ev);
    }

    /**
     * The focused view's bounds come from its location in the window, which is what the event
     * coordinates are compared against in activity dispatch. With left 40 and width 200, right is
     * 240: x=100 keeps the keyboard, and x=300 returns true to hide it. The strict comparisons
     * count a tap exactly on an edge as outside. A null or non-EditText focus never hides the
     * keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            ((TextView) v).setCursorVisible(true);      // 确保总是可见的状态
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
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
