/*
 * Runs the sign-in screen. When a login token is already stored, it goes straight to MainActivity.
 * Otherwise the user signs in by phone with an SMS code (the default), a password, or a weixin
 * authorization code. Every sign-in path ends in doLoginRequest, which posts an encrypted request
 * and, on code "1", hands the returned token and ids to LoginHelper.saveLoginData. Network
 * callbacks touch the UI only through mHandler or runOnUiThread. currentLoginType and
 * verTimeManager are the shared state linking input toggling, the SMS cooldown and the request
 * type. Sign-in, SMS, weixin and forgot-password actions first require a non-empty login key;
 * sign-in and weixin also require the consent box to be ticked.
 */
package com.syvotec.huoqing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.TimerGroup.TimerEvent;
import com.syvotec.huoqing.TimerGroup.TimerManager;
import com.syvotec.huoqing.Utils.CommonUtils;
import com.syvotec.huoqing.Utils.ToastUtils;
import com.syvotec.huoqing.WebView.WebActivity;
import com.syvotec.huoqing.dialog.CustomPopup;
import com.syvotec.huoqing.dialog.PermissionConfirmationDialog;
import com.syvotec.huoqing.tools.KeyBoardGroup.KeyBoardUtils;
import com.syvotec.huoqing.tools.NotificationControl;
import com.syvotec.huoqing.tools.StatusController;
import com.syvotec.huoqing.wxapi.WXEntryActivity;
import com.syvotec.huoqing.wxapi.WXResponse;
import com.lxj.xpopup.XPopup;
import com.xuexiang.xui.widget.button.SmoothCheckBox;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainActivity extends Activity implements View.OnClickListener, SmoothCheckBox.OnCheckedChangeListener {

    // define Intent key
    public static final String Intent_key_changeAccount = "IntentChangeAccount";
    /**
     * Extra holding the phone number that checkChangeAccount writes into phoneEdit when the
     * change-account flag is present.
     */
    public static final String Intent_key_changeAccount_phone = "IntentChangeAccount_phone";
    /**
     * Value of Intent_key_changeAccount that marks an account switch. With it, checkLogin does not
     * skip to MainActivity even if a token is stored, and the phone field is prefilled.
     */
    public static final int Intent_val_changeAccount = 1;

    EditText phoneEdit, pwdEdit, verEdit;
    ImageButton phoneCleanBtn, pwdCleanBtn, toBackBtn;
    Button actionBtn;

    LinearLayout weixinBtn;
    TextView verificationBtn, verificationNF;
    LinearLayout loginSettingBtn;
    TextView yingshi;
    TextView forgetBtn, changeLoginTypeBtn;
    LinearLayout pwdOutsideGroup, verOutsideGroup;
    SVProgressHUD progressHUD;
    SmoothCheckBox smoothCheckBox;
    TextView phoneCodeTV;

    private String url;
    private boolean showBack;
    /**
     * Message codes handled by mHandler: 2 shows msg.obj as a toast, 3 dismisses the progress HUD.
     */
    final int handle_show_toast_flag = 2;
    final int handle_closeSVP_flag = 3;
    private final int activityResult_getGPC = 0;

    XPopup.Builder builder = new XPopup.Builder(this);

    /**
     * Sent as the login "type" argument: "1" for password, "2" for SMS code. changeLoginTypeFunc
     * flips between them; weixin login passes "3" directly and leaves this field alone.
     */
    private String currentLoginType = "2"; // 1.密码   2.验证码
    private int currentPhoneCode = 86;
    private int currentPhoneCodeId = 44;
    private TimerManager verTimeManager;
    /**
     * Shared by every showPrivatePage call, so its keys are overwritten each time rather than
     * rebuilt.
     */
    Bundle bundle = new Bundle();
    /**
     * Seconds of SMS cooldown. It is passed as the count to verTimeManager and is also the base
     * the countdown label subtracts from.
     */
    final int maxVerCooldownTime = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 接收传递的参数
        Bundle extras = getIntent().getExtras();
        // showBack is only used to reveal toBackBtn in initView; without extras it stays false.
        if (extras != null) {
            showBack = extras.getBoolean("showBack");
        }

        //推送
        Uri uri = getIntent().getData();
        Log.i("测试推送", "onCreate get data uri: " + uri);
        // A data Uri means the screen was opened from a notification. NotificationControl turns it
        // into the Intent to start, and this screen still goes on to build itself.
        if (uri != null) {
            startActivity(NotificationControl.handleNotificationContent(this, uri));
        } else {
            Log.i("测试推送", "没有Uri");
        }


        StatusController.translucentStatusBar(this);

        // Runs before setContentView. When it finds a token, it starts MainActivity and calls
        // finish(), which only schedules the close, so the steps below still run.
        checkLogin();
        setContentView(R.layout.activity_login_main);
        StatusController.changeStatusTextColor(this, false);
        initView();
        showPrivateServiceDialog();
    }

    private void checkLogin() {
        String token = LocalStorageHelper.getStorage(LoginMainActivity.this).getString("login_token", "");
        // Both conditions must hold: an empty stored token means no earlier login, and the
        // change-account flag keeps the login screen open even when a token exists.
        if (!token.equals("") && getIntent().getIntExtra(Intent_key_changeAccount, 0) != Intent_val_changeAccount) {
            LoginHelper.AppLoginSuccessAction(this);

            Log.i(getCallingPackage(), "认为已登录过，直接进入页面");
            Intent intent = new Intent(LoginMainActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void initView() {
        phoneEdit = findViewById(R.id.phoneEdit);
        pwdEdit = findViewById(R.id.pwdEdit);
        verEdit = findViewById(R.id.verificationEdit);
        phoneCleanBtn = findViewById(R.id.phoneCleanBtn);
        pwdCleanBtn = findViewById(R.id.pwdCleanBtn);
        actionBtn = findViewById(R.id.actionBtn);
        weixinBtn = findViewById(R.id.weixinBtn);
        verificationBtn = findViewById(R.id.verificationBtn);
        verificationNF = findViewById(R.id.verificationNF);
        loginSettingBtn = findViewById(R.id.loginSettingBtn);
        yingshi = findViewById(R.id.yingshi);
        progressHUD = new SVProgressHUD(this);
        phoneCodeTV = findViewById(R.id.phoneCodeTV);
        changeLoginTypeBtn = findViewById(R.id.changeLoginTypeBtn);
        forgetBtn = findViewById(R.id.forgetBtn);
        pwdOutsideGroup = findViewById(R.id.pwdOutsideGroup);
        verOutsideGroup = findViewById(R.id.verificationGroup);
        toBackBtn = findViewById(R.id.toBackBtn);
        smoothCheckBox = findViewById(R.id.smoothCheckBox);

        // Tapping the consent text flips the checkbox, the same as tapping the box itself.
        findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoothCheckBox.setCheckedSilent(!smoothCheckBox.isChecked());
            }
        });

        phoneEdit.addTextChangedListener(phoneTextWatcher);
        pwdEdit.addTextChangedListener(pwdTextWatcher);
        phoneCleanBtn.setOnClickListener(this);
        pwdCleanBtn.setOnClickListener(this);
        actionBtn.setOnClickListener(this);
        weixinBtn.setOnClickListener(this);
        verificationBtn.setOnClickListener(this);
        toBackBtn.setOnClickListener(this);
        loginSettingBtn.setOnClickListener(this);
        yingshi.setOnClickListener(this);
        // Consent starts unticked on every creation. In code it is ticked only by setPhone or by
        // accepting the privacy dialog.
        smoothCheckBox.setChecked(false);
        smoothCheckBox.setOnCheckedChangeListener(this);
        verificationNF.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
        changeLoginTypeBtn.setOnClickListener(this);
        findViewById(R.id.weixinBtn).setOnClickListener(this);

        if (showBack) {
            toBackBtn.setVisibility(View.VISIBLE);
        }

        // doAction receives the tick index i and shows the seconds left as maxVerCooldownTime - i;
        // for i = 15 the button reads 重发(45). atFinish puts the original label back.
        verTimeManager = new TimerManager(1000, maxVerCooldownTime, new TimerEvent() {
            @Override
            public void onStop() {

            }

            @Override
            public void doAction(int i) {
                verificationBtn.setText("重发(" + (maxVerCooldownTime - i) + ")");
            }

            @Override
            public void atFinish() {
                verificationBtn.setText("获取验证码");
            }

        });

        // Must run after the views are bound, since setPhone writes into phoneEdit and the
        // checkbox.
        checkChangeAccount();
    }

    private void checkChangeAccount() {
        Intent intent = getIntent();
        if (intent.getIntExtra(Intent_key_changeAccount, 0) == Intent_val_changeAccount) {
            setPhone(intent.getStringExtra(Intent_key_changeAccount_phone));
        }
    }

    // 跳转登录功能界面
    private void gotoLoginFunction(int funcType) {
        Intent intent = new Intent(this, LoginFunctionActivity.class);
        intent.putExtra("func_type", funcType);
        startActivity(intent);
    }

    // 点击登录按钮后发生的操作
    private void checkAction() {
        // Password mode sends an empty code. Both modes send whatever pwdEdit holds, and
        // showPwdInput(false) empties it when leaving password mode.
        if (currentLoginType.equals("1")) {
            doLoginRequest("1", "", false);
        } else {
            doLoginRequest("2", verEdit.getText().toString(), false);
        }
    }

    // 点击验证码获取按钮后发生的操作
    private void checkVerfication() {
        // The key check comes first. While the countdown is running, taps are ignored, so this
        // button sends at most one SMS per cooldown window.
        if (!checkTokenKey()) return;

        if (!verTimeManager.isRunning()) {
            sendSmsRequest();
        }
    }

    // 显示验证码输入【内部包含True False判断】
    private void showVerInput(Boolean show) {
        if (show) {
            verOutsideGroup.setVisibility(View.VISIBLE);
            verificationNF.setVisibility(View.VISIBLE);
            changeLoginTypeBtn.setText("密码登录");
        } else {
            verOutsideGroup.setVisibility(View.GONE);
            verificationNF.setVisibility(View.GONE);
            // Clearing the field stops an old code from lingering once the user switches back to
            // this mode.
            verEdit.setText("");
        }
    }

    // 显示密码输入【内部包含True False判断】
    private void showPwdInput(Boolean show) {
        if (show) {
            pwdOutsideGroup.setVisibility(View.VISIBLE);
            forgetBtn.setVisibility(View.VISIBLE);
            changeLoginTypeBtn.setText("验证码登录");
        } else {
            pwdOutsideGroup.setVisibility(View.GONE);
            forgetBtn.setVisibility(View.GONE);
            // Emptying the password here means the SMS-code login that follows sends no leftover
            // password.
            pwdEdit.setText("");
        }
    }

    // 切换类型
    private void changeLoginTypeFunc() {
        // Hides the old input group, which also clears its field, then shows the new one, then
        // updates the type. Any value other than "1" or "2" leaves the screen unchanged.
        if (currentLoginType.equals("2")) {
            showVerInput(false);
            showPwdInput(true);
            currentLoginType = "1";
        } else if (currentLoginType.equals("1")) {
            showPwdInput(false);
            showVerInput(true);
            currentLoginType = "2";
        }
    }

    /**
     * Used on account switch: it fills in the phone number and ticks consent, so the user does not
     * have to tick it again.
     */
    public void setPhone(String phone) {
        phoneEdit.setText(phone);
        smoothCheckBox.setCheckedSilent(true);
    }

    // 手机号输入后执行的操作
    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // INVISIBLE rather than GONE keeps the clean button's space, so the field does not
            // shift when typing starts or the text is cleared.
            if (phoneEdit.getText().length() > 0) {
                phoneCleanBtn.setVisibility(View.VISIBLE);
            } else {
                phoneCleanBtn.setVisibility(View.INVISIBLE);
            }
        }
    };

    // 密码输入后执行的操作
    TextWatcher pwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pwdEdit.getText().length() > 0) {
                pwdCleanBtn.setVisibility(View.VISIBLE);
            } else {
                pwdCleanBtn.setVisibility(View.INVISIBLE);
            }
        }
    };

    // 发送验证码请求
    private void sendSmsRequest() {
        // The SMS type is fixed to "2". The only caller, checkVerfication, has already checked
        // that the key is non-empty.
        String token_key = LoginHelper.GetLoginKey();
        String[] args = {
                HttpAuthToken.getStringArg("phone", phoneEdit.getText().toString()),
                HttpAuthToken.getStringArg("type", "2"),
                HttpAuthToken.getStringArg("token_key", token_key)
        };

        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "sendSms", args, new RequestInterface() {
            @Override
            public void success(int code, InputStream stream) {
                JSONObject jb = NetworkTools.streamToJson(stream);
                if (jb == null) return;
                Log.i(getCallingPackage(), "获取到的参数(发送验证码)：---  " + jb.toString());
                try {
                    // The server's msg is toasted whatever the code. The countdown starts only
                    // when code is "1", so after a rejected request the button can be used again
                    // at once.
                    ToastUtils.sendMsg(mHandler, handle_show_toast_flag, jb.getString("msg"));
                    if (jb.getString("code").equals("1")) {
                        verTimeManager.start();
                        // 开启60s倒计时
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the full cooldown straight away. The text change is posted
                                // with runOnUiThread because this callback may run off the main
                                // thread.
                                verificationBtn.setText("重发(60)");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code) {
                Log.i(getCallingPackage(), "发送验证码失败：" + code);
            }
        });
    }

    // 发送登录请求
    private void doLoginRequest(String type, String authCode, boolean wxLogin) {
        // The black mask blocks input until mHandler receives handle_closeSVP_flag, which both the
        // success and failed callbacks send.
        progressHUD.showWithStatus("正在登录...", SVProgressHUD.SVProgressHUDMaskType.Black);
        // The phone number is read once here, so the value logged and saved is the one sent, even
        // if the field is edited during the request.
        final String phoneVal = phoneEdit.getText().toString();
        String token_key = LoginHelper.GetLoginKey();

        // All eight arguments are always sent, with unused ones empty. Password mode sends code
        // ""; weixin mode sends type "3" with the weixin authorization code as code.
        String[] argArr = new String[]{
                HttpAuthToken.getStringArg("phone", phoneVal),
                HttpAuthToken.getStringArg("type", type),
                HttpAuthToken.getStringArg("password", pwdEdit.getText().toString()),
                HttpAuthToken.getStringArg("code", authCode),
                HttpAuthToken.getStringArg("token_key", token_key),
                HttpAuthToken.getStringArg("apptype", "android"),
                HttpAuthToken.getStringArg("timestamp", "1111111111"),
                HttpAuthToken.getStringArg("authtoken", "123213")
        };
        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/Login/login", argArr, new RequestInterface() {
            @Override
            public void success(int code, InputStream stream) {
                // Sent before parsing, so the HUD closes even when the body is not JSON or is
                // missing fields.
                mHandler.sendEmptyMessage(handle_closeSVP_flag);
                JSONObject jb = NetworkTools.streamToJson(stream);
                if (jb == null) return;
                // The reply carries the session token, so only its code and message are logged.
                System.out.println("登录请求：" + jb.optString("code"));
                Log.i(getCallingPackage(), "(登录请求)：---  " + jb.optString("msg"));
                Log.i(getCallingPackage(), "(登录请求)：---  phone" + phoneVal);
                Log.i(getCallingPackage(), "(登录请求)：--- type " + type);
                Log.i(getCallingPackage(), "(登录请求)：---  pwd" + "******");
                Log.i(getCallingPackage(), "(登录请求)：---  weixincode" + authCode.toString());
                Log.i(getCallingPackage(), "(登录请求)：---  token_key" + "******");

                try {
                    // Code "1" saves the session. Code "3" opens LoginFunctionActivity in
                    // bind-phone mode with the returned open_id. Any other code toasts msg. A
                    // reply without "code" throws a JSONException, which is caught below without
                    // any toast.
                    switch (jb.getString("code")) {
                        case "1":
                            // success
                            JSONObject data = jb.getJSONObject("data");
                            // wxLogin and phoneVal are passed through so saveLoginData receives
                            // the login method and the phone that was sent.
                            LoginHelper.saveLoginData(LoginMainActivity.this, data.getString("token"), data.getString("user_id"), data.getString("wxapp_id"), wxLogin, phoneVal);
                            break;
                        case "3":
                            JSONObject bindData = jb.getJSONObject("data");
                            Intent intent = new Intent(LoginMainActivity.this, LoginFunctionActivity.class);
                            intent.putExtra("func_type", LoginFunctionActivity.func_type_bind_phone);
                            intent.putExtra("openid", bindData.getString("open_id"));
                            startActivity(intent);
                            break;
                        default:
                            // failed
                            Message message = new Message();
                            message.what = handle_show_toast_flag;
                            message.obj = jb.getString("msg");
                            mHandler.sendMessage(message);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code) {
                mHandler.sendEmptyMessage(handle_closeSVP_flag);
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main Looper. Background callbacks use it to toast or dismiss the HUD.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case handle_show_toast_flag:
                    Toast.makeText(LoginMainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case handle_closeSVP_flag:
                    progressHUD.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toBackBtn:
                LoginMainActivity.this.finish();
                break;
            case R.id.pwdCleanBtn:
                pwdEdit.setText("");
                break;
            case R.id.phoneCleanBtn:
                phoneEdit.setText("");
                break;
            case R.id.actionBtn:
                // The keyboard is hidden before the checks, so even a rejected tap closes it.
                KeyBoardUtils.hideKeyboard(phoneEdit);
                if (!checkTokenKey()) return;

                // Consent is read at click time; onCheckedChanged is empty, so the box's state
                // matters only here and in the weixin branch.
                if (smoothCheckBox.isChecked()) {
                    checkAction();
                } else {
                    ToastUtils.normalToast(this, "请勾选同意隐私政策！");
                }
                break;
            case R.id.weixinBtn:
                if (!checkTokenKey()) return;

                if (smoothCheckBox.isChecked()) {
                    // weichatLogin reports back through WXResponse. On success, jb's "code" is
                    // sent as login type "3" with wxLogin true. Failures are toasted through
                    // mHandler.
                    WXEntryActivity.weichatLogin(this, new WXResponse() {
                        @Override
                        public void success(JSONObject jb) {
                            try {
                                Log.i(getCallingPackage(), "微信授权成功：" + jb.toString());
                                // 登录
                                doLoginRequest("3", jb.getString("code"), true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(String errMessage) {
                            Log.i(getCallingPackage(), "微信授权出错：" + errMessage);
                            ToastUtils.sendMsg(mHandler, handle_show_toast_flag, "微信授权出错：" + errMessage);
                        }
                    });
                } else {
                    ToastUtils.normalToast(this, "请勾选同意隐私政策！");
                }
                break;
            case R.id.changeLoginTypeBtn:
                changeLoginTypeFunc();
                break;
            case R.id.forgetBtn:
                if (!checkTokenKey()) return;

                gotoLoginFunction(LoginFunctionActivity.func_type_forget_pwd);
                break;
            case R.id.verificationBtn:
                checkVerfication();
                break;
            case R.id.loginSettingBtn:
                // Opens LoginSettingActivity without a checkTokenKey gate, so it stays reachable
                // while the key is empty.
                Intent intent = new Intent(LoginMainActivity.this, LoginSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.yingshi:
                showPrivatePage();
                break;
            case R.id.verificationNF:
                verificationDialog();
                break;
            default:
                break;
        }
    }

    /**
     * An empty GetLoginKey() shows a toast and returns false. Login, weixin, SMS and
     * forgot-password all stop at this check.
     */
    private boolean checkTokenKey() {
        if (LoginHelper.GetLoginKey().equals("")) {
            ToastUtils.normalToast(this, "请先前往 系统设置 绑定密钥");
            return false;
        }
        return true;
    }

    // 跳转隐私政策
    private void showPrivatePage() {
        // Puts the page address, the page title and a "yszc" flag into the shared bundle before
        // WebActivity starts.
        bundle.putString("url", "https://admin.example/index.php/index/platform_information/getDetail/platform_information_id/2");
        bundle.putString("WebViewName", "隐私政策");
        bundle.putString("yszc", "true");
        Intent it = new Intent(this, WebActivity.class);
        it.putExtras(bundle);
        startActivity(it);
    }

    // 弹出验证码相关弹窗
    private void verificationDialog() {
        // Skipped when CommonUtils.isFastDoubleClick() returns true. The reused builder shows a
        // CustomPopup with a blurred background that does not close on an outside touch.
        if (CommonUtils.isFastDoubleClick()) return;

        builder.dismissOnTouchOutside(false)
                .hasBlurBg(true)
                .asCustom(new CustomPopup(LoginMainActivity.this))
                .show();
    }

    /**
     * Left empty: consent is read with isChecked() when a button is pressed, not tracked here.
     */
    @Override
    public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calling getResources() runs the font-scale reset below.
        if (newConfig.fontScale != 1) {
            getResources();
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any scale other than 1 replaces the configuration with a default one, whose fontScale is
        // 1. For example, a system font scale of 1.3 is laid out as 1.0. Every getResources() call
        // repeats this check.
        if (resources.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    // 弹出隐私服务协议
    public void showPrivateServiceDialog() {
        final SharedPreferences storage = LocalStorageHelper.getStorage(this);
        // The dialog appears only until it is accepted once. Accepting stores agreement_consent
        // with apply() and ticks the consent box, cancelling closes this screen, and the privacy
        // link opens showPrivatePage.
        if (!storage.getBoolean("agreement_consent", false)) {
            new PermissionConfirmationDialog(LoginMainActivity.this, new PermissionConfirmationDialog.PermissionConfirmationDialogEvent() {
                @Override
                public void onSubmit() {
                    SharedPreferences.Editor editor = storage.edit();
                    editor.putBoolean("agreement_consent", true);
                    editor.apply();
                    smoothCheckBox.setChecked(true);
                }

                @Override
                public void onCancel() {
                    LoginMainActivity.this.finish();
                }

                @Override
                public void onPrivateClick() {
                    showPrivatePage();
                }
            }).show();
        }
    }
}
