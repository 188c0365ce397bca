/*
 * Drives one screen that serves four phone-based account flows: register, forgotten password,
 * password change and phone binding. The flow is chosen by an int extra in the launching intent.
 * initView finds the views and builds the SMS cooldown timer, then initParameter reads the intent,
 * may lock a passed-in phone number, and shapes the layout for the chosen flow. In onClick, the
 * code button asks the server for an SMS code with a type that depends on the flow, and the action
 * button checks the passwords and then sends that flow's encrypted request. Network callbacks
 * reach the UI through mHandler messages or runOnUiThread, and a reply code of "1" closes the
 * screen for the register, reset and bind requests.
 */
package com.syvotec.huoqing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import com.syvotec.huoqing.Utils.ToastUtils;
import com.syvotec.huoqing.tools.StatusController;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the one click listener for every button wired in initView, so onClick tells the
 * buttons apart by view ID.
 */
public class LoginFunctionActivity extends Activity implements View.OnClickListener{

    TextView titleTV;
    ImageButton toBackBtn;
    SVProgressHUD progressHUD;

    /**
     * Flow codes read from the intent_key_func_type extra; the launcher picks one, and a missing
     * extra falls back to func_type_register in initParameter.
     */
    static final int func_type_register = 0;
    static final int func_type_forget_pwd = 1;
    static final int func_type_bind_phone = 2;
    public static final int func_type_reset_pwd = 3;
    private final int activityResult_getGPC = 0;
    /**
     * Set once in initParameter and read again on every tap: it picks the layout, the SMS type in
     * checkVerfication and the request sent by checkAction.
     */
    private int currentFuncType;

    TextView phoneCodeTV;
    LinearLayout mainPhoneEditGroup;
    LinearLayout mainVerificationGroup;
    LinearLayout mainPwdEditGroup;
    LinearLayout mainPwd2EditGroup;
    EditText phoneEdit;
    EditText verEdit;
    EditText pwdEdit;
    EditText pwd2Edit;
    ImageButton phoneCleanBtn;
    TextView verificationBtn;
    ImageButton pwdCleanBtn;
    ImageButton pwd2CleanBtn;
    Button actionBtn;

    /**
     * Values for Message.what that mHandler.handleMessage dispatches on; the toast code expects a
     * String in msg.obj.
     */
    final int handle_show_toast_flag = 2;
    final int handle_closeSVP_flag = 3;
    final int handle_back_page_flag = 4;
    final int handle_register_confirm_flag = 5;
    /**
     * Name of the extra whose value bindPhoneRequest sends as open_id; the two public keys let
     * callers set the flow and a phone number.
     */
    final static String intent_key_openid = "openid";
    public final static String intent_key_func_type = "func_type";
    public final static String intent_key_phone = "phone";

    private int currentPhoneCode = 86;
    private int currentPhoneCodeId = 44;
    private Intent intent;
    private String openid;

    /**
     * Passed to TimerManager as its count and also used to build the countdown label, which shows
     * this value minus the tick value.
     */
    final int maxVerCooldownTime = 60;
    private TimerManager verTimeManager;
    /**
     * A Handler built without a Looper argument binds to the thread that creates the activity, so
     * toasts and HUD dismissal requested from request callbacks run on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case handle_show_toast_flag:
                    Toast.makeText(LoginFunctionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case handle_closeSVP_flag:
                    progressHUD.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusController.translucentStatusBar(this);
        // The layout must be set before initView, because findViewById returns null for views that
        // have not been inflated.
        setContentView(R.layout.activity_login_function);

        StatusController.setStatusHeight(this);
        StatusController.changeStatusTextColor(this,true);

        initView();
    }

    private void initView(){
        titleTV = findViewById(R.id.titleTV);
        phoneCodeTV = findViewById(R.id.phoneCodeTV);
        mainPhoneEditGroup = findViewById(R.id.phoneGroup);
        mainVerificationGroup = findViewById(R.id.verificationGroup);
        mainPwdEditGroup = findViewById(R.id.pwdGroup);
        mainPwd2EditGroup = findViewById(R.id.pwd2Group);
        phoneEdit = findViewById(R.id.phoneEdit);
        verEdit = findViewById(R.id.verificationEdit);
        pwdEdit = findViewById(R.id.pwdEdit);
        pwd2Edit = findViewById(R.id.pwd2Edit);


        progressHUD = new SVProgressHUD(this);

        // The watchers are attached before the clean buttons are looked up below. This works
        // because a watcher fires only on a text change, and the first change can come from
        // initParameter, which runs last.
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        pwdEdit.addTextChangedListener(pwdTextWatcher);
        pwd2Edit.addTextChangedListener(pwd2TextWatcher);

        phoneCleanBtn = findViewById(R.id.phoneCleanBtn);
        verificationBtn = findViewById(R.id.verificationBtn);
        pwdCleanBtn = findViewById(R.id.pwdCleanBtn);
        pwd2CleanBtn = findViewById(R.id.pwd2CleanBtn);
        actionBtn = findViewById(R.id.actionBtn);
        toBackBtn = findViewById(R.id.toBackBtn);

        toBackBtn.setOnClickListener(this);
        actionBtn.setOnClickListener(this);
        phoneCleanBtn.setOnClickListener(this);
        pwdCleanBtn.setOnClickListener(this);
        pwd2CleanBtn.setOnClickListener(this);
        verificationBtn.setOnClickListener(this);

        // Cooldown for the code button: each tick relabels the button, and the end of the run
        // restores the original label.
        verTimeManager = new TimerManager(1000, maxVerCooldownTime, new TimerEvent() {
            @Override
            public void doAction(int time) {
                // Worked example: with maxVerCooldownTime 60, a tick value of 15 shows 45 on the
                // button.
                verificationBtn.setText("重发("+(maxVerCooldownTime-time)+")");
            }

            @Override
            public void atFinish() {
                // Once the run ends, isRunning turns false, and checkVerfication will again send a
                // code request.
                verificationBtn.setText("获取验证码");
            }

            @Override
            public void onStop() {

            }
        });

        // Must stay last: setText on phoneEdit in initParameter fires phoneTextWatcher, which
        // touches phoneCleanBtn, so the buttons have to be found first.
        initParameter();
    }

    private void initParameter(){
        intent = getIntent();
        // An absent extra yields func_type_register.
        currentFuncType = intent.getIntExtra(intent_key_func_type, func_type_register);
        String phoneNumStr = intent.getStringExtra(intent_key_phone);
        // A null or empty number leaves the field empty and editable; any other value fills it and
        // makes it unfocusable.
        if(phoneNumStr != null && !phoneNumStr.equals("")){
            phoneEdit.setText(phoneNumStr);
            //锁定手机号码输入框
            phoneEdit.setFocusable(false);
            phoneEdit.setFocusableInTouchMode(false);
        }
        // A value outside 0 to 3 matches no case, so the layout keeps its inflated defaults.
        switch (currentFuncType){
            case func_type_register:
                showRegisterType();
                break;
            case func_type_forget_pwd:
                showResetPwdType(true);
                break;
            case func_type_bind_phone:
                showBingPhoneType();
                break;
            case func_type_reset_pwd:
                showResetPwdType(false);
                break;
        }
    }

    private void showRegisterType(){
        titleTV.setText("注册账号");
        actionBtn.setText("注册");
        mainPwdEditGroup.setVisibility(View.VISIBLE);
        mainPwd2EditGroup.setVisibility(View.VISIBLE);

    }
    private void showResetPwdType(boolean isForgotPwd){
        if(isForgotPwd)
            titleTV.setText("忘记密码");
        else
            titleTV.setText("修改密码");
        actionBtn.setText("完成");
        mainPwdEditGroup.setVisibility(View.VISIBLE);
        mainPwd2EditGroup.setVisibility(View.VISIBLE);

    }
    /**
     * Hides both password groups, which is why checkActionData skips the password comparison for
     * this flow; the current login key is shown above the fields.
     */
    private void showBingPhoneType(){
        titleTV.setText("绑定手机号");
        actionBtn.setText("绑定");
        TextView tokenKeyTV = findViewById(R.id.tokenKeyTV);
        tokenKeyTV.setVisibility(View.VISIBLE);
        tokenKeyTV.setText("当前密钥为："+ LoginHelper.GetLoginKey());

        mainPwdEditGroup.setVisibility(View.GONE);
        mainPwd2EditGroup.setVisibility(View.GONE);
    }


    private void checkVerfication(){
        // While the cooldown runs, taps are ignored. The timer starts only after the server
        // answers with code "1".
        if(!verTimeManager.isRunning()){
            switch (currentFuncType){
                case func_type_register:
                    sendSmsRequest("1");
                    break;
                // func_type_forget_pwd has no break and falls through, so it sends the same SMS
                // type "3" as a password change.
                case func_type_forget_pwd:

                case func_type_reset_pwd:
                    sendSmsRequest("3");
                    break;
                case func_type_bind_phone:
                    sendSmsRequest("5");
                    break;
            }
        }
    }
    private void checkAction(){
        // A password mismatch shows a toast and sends no request.
        if(!checkActionData())
            return;
        switch (currentFuncType){
            case func_type_register:
                registerRequest();
                break;
            // Falls through like in checkVerfication: both password flows use resetPwdRequest.
            case func_type_forget_pwd:

            case func_type_reset_pwd:
                resetPwdRequest();
                break;
            case func_type_bind_phone:
                bindPhoneRequest();
                break;
        }
    }
    /**
     * Only equality is tested, so two empty fields count as equal and pass.
     */
    private boolean checkActionData(){
        if(currentFuncType != func_type_bind_phone){
            String pwdStr1 = pwdEdit.getText().toString();
            String pwdStr2 = pwd2Edit.getText().toString();
            if(!pwdStr1.equals(pwdStr2)){
                ToastUtils.normalToast(this,"两次密码不相同，请重新输入");
                return false;
            }

        }
        return true;
    }


    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // INVISIBLE rather than GONE keeps the button's space, so the input row does not shift
            // while typing.
            if(phoneEdit.getText().length() > 0){
                phoneCleanBtn.setVisibility(View.VISIBLE);
            }else {
                phoneCleanBtn.setVisibility(View.INVISIBLE);
            }
        }
    };

    private TextWatcher pwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            if(pwdEdit.getText().length() > 0){
                pwdCleanBtn.setVisibility(View.VISIBLE);
            }else {
                pwdCleanBtn.setVisibility(View.INVISIBLE);
            }
        }
    };

    private TextWatcher pwd2TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            if(pwd2Edit.getText().length() > 0){
                pwd2CleanBtn.setVisibility(View.VISIBLE);
            }else {
                pwd2CleanBtn.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Posts the phone, password and SMS code, together with the fixed type and user_type "1" and
     * the login key, to the register endpoint under the token URL. phoneNum is final so the
     * callback can store it with the login data.
     */
    private void registerRequest(){
        SharedPreferences sharedPreferences = LocalStorageHelper.getStorage(this);
        String loginToken = sharedPreferences.getString("login_token","");
        String keyStr = LoginHelper.GetLoginKey();
        final String phoneNum = phoneEdit.getText().toString();

        String[] params = new String[]{
                HttpAuthToken.getStringArg("phone",phoneNum),
                HttpAuthToken.getStringArg("password",pwdEdit.getText().toString()),
                HttpAuthToken.getStringArg("code",verEdit.getText().toString()),
                HttpAuthToken.getStringArg("type","1"),
                HttpAuthToken.getStringArg("user_type","1"),
                HttpAuthToken.getStringArg("token_key",keyStr)
        };

        String urlStr = LocalStorageHelper.getTokenUrl()+"v1/register";
        NetRequest.encryptionRequest(urlStr, params, new RequestInterface() {
            @Override
            public void success(int flag, InputStream stream) {
                JSONObject responseJson = NetworkTools.streamToJson(stream);
                if(responseJson == null) return;
                // The reply carries the session token, so only its message is logged.
                Log.i(getCallingPackage(),"获取到的参数(手机注册)："+"---  "+ responseJson.optString("msg"));
                try {
                    // The code is compared as a string. A missing key makes getString throw
                    // JSONException, which is only printed, so the screen stays open.
                    String code = responseJson.getString("code");
                    if(code.equals("1")){
                        JSONObject dataJO = responseJson.getJSONObject("data");
                        String tokenStr = dataJO.getString("token");
                        String userIDStr = dataJO.getString("user_id");
                        String groupIDStr = dataJO.getString("wxapp_id");
                        // Stores the new session with a false flag and the typed number;
                        // bindPhoneRequest stores a true flag and a fixed label instead.
                        LoginHelper.saveLoginData(LoginFunctionActivity.this,tokenStr,userIDStr,groupIDStr,false,phoneNum);
                        LoginFunctionActivity.this.finish();
                    }else {
                        String msgStr = responseJson.getString("msg");
                        // The server's msg is passed through mHandler, which shows the toast on
                        // the handler's thread.
                        ToastUtils.sendMsg(mHandler,handle_show_toast_flag,msgStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failed(int flag) {
                // A failed request only posts the close-HUD message.
                mHandler.sendEmptyMessage(handle_closeSVP_flag);
            }
        });

    }

    private void resetPwdRequest(){
        // The HUD is shown before the request is sent; both callbacks dismiss it by posting
        // handle_closeSVP_flag.
        progressHUD.showWithStatus("修改中...", SVProgressHUD.SVProgressHUDMaskType.Black);

        SharedPreferences sharedPreferences = LocalStorageHelper.getStorage(this);
        // If no token was stored, an empty string is sent as the token.
        String loginToken = sharedPreferences.getString("login_token","");
        String keyStr = LoginHelper.GetLoginKey();

        String[] params = new String[]{
                HttpAuthToken.getStringArg("phone",phoneEdit.getText().toString()),
                HttpAuthToken.getStringArg("token",loginToken),
                HttpAuthToken.getStringArg("password",pwdEdit.getText().toString()),
                HttpAuthToken.getStringArg("code",verEdit.getText().toString()),
                HttpAuthToken.getStringArg("token_key",keyStr)
        };

        String urlStr = LocalStorageHelper.getTokenUrl()+"v1/ForgetPassword/forgetPassword";
        NetRequest.encryptionRequest(urlStr, params, new RequestInterface() {
            @Override
            public void success(int flag, InputStream stream) {
                // The dismiss message is posted before parsing, so the HUD closes even when the
                // body is not JSON.
                mHandler.sendEmptyMessage(handle_closeSVP_flag);
                JSONObject responseJson = NetworkTools.streamToJson(stream);
                if(responseJson == null) return;
                Log.i(getCallingPackage(),"获取到的参数(忘记密码)："+"---  "+ responseJson.toString());
                try {
                    // The server message is toasted whatever the code. A missing msg throws before
                    // the code is read, so the screen does not finish.
                    String msgStr = responseJson.getString("msg");
                    ToastUtils.sendMsg(mHandler,handle_show_toast_flag,msgStr);
                    String code = responseJson.getString("code");
                    if(code.equals("1")){
                        LoginFunctionActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failed(int flag) {
                mHandler.sendEmptyMessage(handle_closeSVP_flag);
            }
        });
    }
    private void bindPhoneRequest(){
        progressHUD.showWithStatus("绑定中...", SVProgressHUD.SVProgressHUDMaskType.Black);

        String keyStr = LoginHelper.GetLoginKey();
        // Sends no password. open_id comes from the intent_key_openid extra of the launching
        // intent.
        String[] params = new String[]{
                HttpAuthToken.getStringArg("phone",phoneEdit.getText().toString()),
                HttpAuthToken.getStringArg("code",verEdit.getText().toString()),
                HttpAuthToken.getStringArg("open_id",intent.getStringExtra(intent_key_openid)),
                HttpAuthToken.getStringArg("token_key",keyStr)
        };

        String urlStr = LocalStorageHelper.getTokenUrl()+"v1/bindLogin";
        NetRequest.encryptionRequest(urlStr, params, new RequestInterface() {
            @Override
            public void success(int flag, InputStream stream) {
                mHandler.sendEmptyMessage(handle_closeSVP_flag);
                JSONObject responseJson = NetworkTools.streamToJson(stream);
                if(responseJson == null) return;
                // The reply carries the session token, so only its message is logged.
                Log.i("LoginFuncActivity","获取到的参数(绑定手机号)："+"---  "+ responseJson.optString("msg"));
                try {
                    String msgStr = responseJson.getString("msg");
                    ToastUtils.sendMsg(mHandler,handle_show_toast_flag,msgStr);
                    String code = responseJson.getString("code");
                    if(code.equals("1")){
                        JSONObject dataJO = responseJson.getJSONObject("data");
                        String tokenStr = dataJO.getString("token");
                        String userIDStr = dataJO.getString("user_id");
                        String groupIDStr = dataJO.getString("wxapp_id");
                        // Stores a true flag and a fixed label where the register flow stores the
                        // phone number.
                        LoginHelper.saveLoginData(LoginFunctionActivity.this,tokenStr,userIDStr,groupIDStr,true,"微信登录");
                        LoginFunctionActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void failed(int flag) {
                mHandler.sendEmptyMessage(handle_closeSVP_flag);
            }
        });
    }

    /**
     * type is the flow code chosen in checkVerfication: "1" for register, "3" for either password
     * flow, "5" for binding.
     */
    private void sendSmsRequest(String type){

        String keyStr = LoginHelper.GetLoginKey();
        final String phoneNum = phoneEdit.getText().toString();
        String[] params = new String[]{
                HttpAuthToken.getStringArg("phone",phoneNum),
                HttpAuthToken.getStringArg("type",type),
                HttpAuthToken.getStringArg("token_key",keyStr)
        };
        String urlStr = LocalStorageHelper.getTokenUrl()+"sendSms";
        NetRequest.encryptionRequest(urlStr, params, new RequestInterface() {
            @Override
            public void success(int flag, InputStream stream) {
                JSONObject responseJson =  NetworkTools.streamToJson(stream);
                // A reply that is not a JSON object shows nothing.
                if(responseJson == null) return;
                Log.i(getCallingPackage(),"获取到的参数(发送验证码)："+"---  "+ responseJson.toString());
                try {
                    String msgStr = responseJson.getString("msg");
                    ToastUtils.sendMsg(mHandler,handle_show_toast_flag,msgStr);
                    String code = responseJson.getString("code");
                    if(code.equals("1")){
                        // The cooldown starts only on code "1". The label is set to the full count
                        // at once on the UI thread, so it shows before the first tick arrives.
                        verTimeManager.start();
                        LoginFunctionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                verificationBtn.setText("重发("+ maxVerCooldownTime+")");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void failed(int flag) {
                // A failure only logs the flag. The timer is not started, so the button can be
                // tapped again right away.
                Log.i(getCallingPackage(),"发送验证码失败："+flag);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Each ID below was given this activity as its click listener in initView.
        switch (view.getId()){
            case R.id.toBackBtn:
                this.finish();
                break;
            case R.id.phoneCleanBtn:
                // A number passed in is locked and stays.
                if (phoneEdit.isFocusable()) phoneEdit.setText("");
                break;
            case R.id.verificationBtn:
                checkVerfication();
                break;
            case R.id.pwdCleanBtn:
                pwdEdit.setText("");
                break;
            case R.id.pwd2CleanBtn:
                pwd2Edit.setText("");
                break;
            case R.id.actionBtn:
                checkAction();
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When the system font scale moves away from 1, calling getResources applies the reset
        // below at once.
        if(newConfig.fontScale!=1)
            getResources();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // For example, with a system font scale of 1.3, the configuration is replaced by defaults
        // whose font scale is 1, so text keeps its layout size. Later calls then read 1 and skip
        // the update.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认参数
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
