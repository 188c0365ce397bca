/*
 * Runs the login and account flows end to end: each test builds real activities, clicks their
 * views, and uses AppHost to wait for the toasts, dialogs, started activities and stored
 * preferences that the app produces after its requests to the stub server. setUp binds the test
 * key before every test, so tests that need an unbound or blank state remove those entries
 * themselves. Activities started by the app are not launched on their own; next finds the started
 * intent and open builds the activity from it, so each screen stays under the test's control.
 */
package com.syvotec.huoqing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvotec.huoqing.WebView.WebActivity;
import com.syvotec.huoqing.activity.AboutActivity;
import com.syvotec.huoqing.activity.FinishActivity;
import com.syvotec.huoqing.activity.IdentityActivity;
import com.syvotec.huoqing.activity.OpinionActivity;
import com.syvotec.huoqing.activity.SettingActivity;
import com.syvotec.huoqing.dialog.ChooseDialog;
import com.syvotec.huoqing.dialog.PermissionConfirmationDialog;
import com.syvotec.huoqing.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xuexiang.xui.widget.button.SmoothCheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login and account jobs, from the app's screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs before every test, so each flow starts with the key, its token_url and consent already
     * stored.
     */
    @Before
    public void setUp() {
        AppHost.bindKey();
    }

    /** Job 4. */
    @Test
    public void passwordLoginOpensMainAndWrongPasswordShowsServerMessage() throws Exception {
        Activity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // Ticks the privacy checkbox; without it the action button only shows a toast, as the SMS
        // test shows.
        login.findViewById(R.id.smoothCheckBox).performClick();
        // Text typed before switching modes lets the test check that the switch clears the code
        // field.
        type(login, R.id.verificationEdit, "123456");
        login.findViewById(R.id.changeLoginTypeBtn).performClick();
        assertEquals("", AppHost.text(login, R.id.verificationEdit));
        assertEquals(View.GONE, login.findViewById(R.id.verificationGroup).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.pwdOutsideGroup).getVisibility());
        assertEquals("验证码登录", AppHost.text(login, R.id.changeLoginTypeBtn));
        ((EditText) login.findViewById(R.id.phoneEdit)).setText("13800000001");
        ((EditText) login.findViewById(R.id.pwdEdit)).setText("wrong");
        login.findViewById(R.id.actionBtn).performClick();
        AppHost.waitFor("the server's message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login starts no activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.pwdEdit)).setText("123456");
        login.findViewById(R.id.actionBtn).performClick();
        // The login screen finishing is the sign that the main screen was started.
        AppHost.waitFor("MainActivity", () -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", AppHost.storage().getString("user_id", ""));
        // the login reply holds the session token: the login screen's log lines leave it out
        String token = AppHost.storage().getString("login_token", "");
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.startsWith("(登录请求)") && l.msg.contains(token)));
    }

    /** Job 1. */
    @Test
    public void settingsButtonBindsTokenKey() throws Exception {
        // Removes what setUp stored so the settings screen opens with an empty key field.
        AppHost.storage().edit().remove("login_key").remove("token_url").commit();
        Activity login = start(LoginMainActivity.class, null);
        login.findViewById(R.id.loginSettingBtn).performClick();
        Activity setting = open(login, LoginSettingActivity.class);
        assertEquals("", AppHost.text(setting, R.id.token_key));
        setting.findViewById(R.id.ok_Key).performClick();
        // An empty key is rejected on screen before any request is made.
        shows(setting, "请输入密钥");
        type(setting, R.id.token_key, "no-such-key");
        setting.findViewById(R.id.ok_Key).performClick();
        shows(setting, "密钥不存在");
        // An unknown key leaves nothing stored.
        assertEquals("", AppHost.storage().getString("login_key", ""));
        type(setting, R.id.token_key, AppHost.KEY);
        setting.findViewById(R.id.ok_Key).performClick();
        shows(setting, "绑定成功");
        assertEquals(AppHost.KEY, AppHost.storage().getString("login_key", ""));
        assertEquals(AppHost.TOKEN_URL, AppHost.storage().getString("token_url", ""));
        assertFalse(setting.isFinishing());
        // The settings screen closes itself after a delay; advancing the looper 500 ms lets that
        // close run.
        idle(500);
        assertTrue(setting.isFinishing());
    }

    /** Job 2. */
    @Test
    public void firstStartConsentShowsOnceAndLinksToPrivacyPage() throws Exception {
        // Clearing all preferences, including the consent flag from setUp, makes this a first
        // start.
        AppHost.storage().edit().clear().commit();
        Activity login = start(LoginMainActivity.class, null);
        Dialog dialog = AppHost.showingDialog();
        assertTrue(dialog instanceof PermissionConfirmationDialog);
        TextView content = dialog.findViewById(R.id.contentTV);
        Spanned spanned = (Spanned) content.getText();
        // The first clickable span in the dialog text must be the privacy policy link; clicking it
        // is expected to start WebActivity from the login screen.
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        assertEquals("《隐私政策》", spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
        link.onClick(content);
        Activity web = open(login, WebActivity.class);
        // The web page opened from the consent link shows the tongyiyszc view.
        assertEquals(View.VISIBLE, web.findViewById(R.id.tongyiyszc).getVisibility());
        dialog.findViewById(R.id.dialogSubmit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppHost.storage().getBoolean("agreement_consent", false));
        assertTrue(((SmoothCheckBox) login.findViewById(R.id.smoothCheckBox)).isChecked());
        // A second start after consent shows no dialog.
        start(LoginMainActivity.class, null);
        assertNull(AppHost.showingDialog());

        AppHost.storage().edit().clear().commit();
        Activity again = start(LoginMainActivity.class, null);
        // Declining consent closes the login screen and leaves the consent flag unset.
        AppHost.showingDialog().findViewById(R.id.dialogCancle).performClick();
        assertTrue(again.isFinishing());
        assertFalse(AppHost.storage().getBoolean("agreement_consent", false));
    }

    /** Job 3. */
    @Test
    public void smsCodeLoginCountsDownAndStoresLogin() throws Exception {
        // Without a key, asking for a code is refused with a toast.
        AppHost.storage().edit().remove("login_key").commit();
        Activity login = start(LoginMainActivity.class, null);
        type(login, R.id.phoneEdit, "13800000001");
        login.findViewById(R.id.verificationBtn).performClick();
        toast("请先前往 系统设置 绑定密钥");
        AppHost.bindKey();
        login.findViewById(R.id.verificationBtn).performClick();
        toast("验证码已发送");
        TextView button = login.findViewById(R.id.verificationBtn);
        // The countdown starts at 60 and each 1000 ms of looper time takes one off: 60, then 59,
        // then 58 more steps down to 1, and one more step restores the start label.
        AppHost.waitFor("the countdown", () -> button.getText().toString().equals("重发(60)"));
        idle(1000);
        assertEquals("重发(59)", button.getText().toString());
        // The code the stub server generated for this phone.
        String code = AppHost.server().lastSmsCode("13800000001");
        button.performClick();   // ignored while counting down
        for (int i = 0; i < 58; i++) idle(1000);
        assertEquals("重发(1)", button.getText().toString());
        idle(1000);
        assertEquals("获取验证码", button.getText().toString());

        // Consent is checked before the code is sent, so with the box unticked the checkbox toast
        // comes first and the wrong-code toast only after ticking it.
        type(login, R.id.verificationEdit, "000000");
        login.findViewById(R.id.actionBtn).performClick();
        toast("请勾选同意隐私政策！");
        login.findViewById(R.id.smoothCheckBox).performClick();
        login.findViewById(R.id.actionBtn).performClick();
        toast("验证码错误");
        type(login, R.id.verificationEdit, code);
        login.findViewById(R.id.actionBtn).performClick();
        AppHost.waitFor("MainActivity", login::isFinishing);
        next(login, MainActivity.class);
        assertEquals("1", AppHost.storage().getString("user_id", ""));
        // A successful login records the phone and its key in the account lists that the
        // switch-account screen reads.
        assertEquals("13800000001", AppHost.storage().getString("login_userPhones", ""));
        assertEquals(AppHost.KEY, AppHost.storage().getString("login_userTokenKeys", ""));
    }

    /** Job 5. */
    @Test
    public void storedLoginLeadsFromLauncherToMain() throws Exception {
        // With a token stored, the login screen finishes right away and starts the main screen.
        AppHost.login("13800000001", "123456");
        Activity login = AppHost.startLauncher();
        assertEquals(LoginMainActivity.class, login.getClass());
        assertTrue(login.isFinishing());
        // Duration.ZERO follows the intent already started without running any more looper time.
        assertEquals(MainActivity.class, AppHost.follow(login, Duration.ZERO).getClass());
    }

    /** Job 6: register (opened by intent) and forgot password (from the login screen). */
    @Test
    public void registerAndForgotPasswordModes() throws Exception {
        String phone = "13800000077";
        // Started without an intent, the function screen opens in register mode.
        Activity register = start(LoginFunctionActivity.class, null);
        assertEquals("注册账号", AppHost.text(register, R.id.titleTV));
        type(register, R.id.phoneEdit, phone);
        smsCode(register);
        type(register, R.id.pwdEdit, "pass123");
        // Different passwords are rejected before any request is made.
        type(register, R.id.pwd2Edit, "pass124");
        register.findViewById(R.id.actionBtn).performClick();
        toast("两次密码不相同，请重新输入");
        type(register, R.id.pwd2Edit, "pass123");
        register.findViewById(R.id.actionBtn).performClick();
        AppHost.waitFor("register", register::isFinishing);
        next(register, MainActivity.class);
        assertEquals(phone, AppHost.storage().getString("login_userPhones", ""));

        // Clearing only the token keeps the key but stops the login screen from going on to the
        // main screen.
        AppHost.storage().edit().putString("login_token", "").commit();
        Activity login = start(LoginMainActivity.class, null);
        login.findViewById(R.id.changeLoginTypeBtn).performClick();
        login.findViewById(R.id.forgetBtn).performClick();
        Activity forgot = open(login, LoginFunctionActivity.class);
        assertEquals("忘记密码", AppHost.text(forgot, R.id.titleTV));
        type(forgot, R.id.phoneEdit, phone);
        smsCode(forgot);
        type(forgot, R.id.pwdEdit, "newpass1");
        type(forgot, R.id.pwd2Edit, "newpass1");
        forgot.findViewById(R.id.actionBtn).performClick();
        toast("密码修改成功");
        assertTrue(forgot.isFinishing());
        // Logging in with the new password through the app's own request code shows that the reset
        // reached the server; the test expects code 1.
        assertEquals(1, AppHost.call("v1/Login/login", "phone", phone, "type", "1", "password", "newpass1", "code", "",
                "token_key", AppHost.KEY).getInt("code"));
    }

    /** Job 7, and job 6's bind-phone mode it leads to. */
    @Test
    public void weChatLoginFailsWithoutAppAndAuthCodeLeadsToBindPhone() throws Exception {
        Activity login = start(LoginMainActivity.class, null);
        login.findViewById(R.id.smoothCheckBox).performClick();
        // Without the WeChat app the auth request fails at once and the app shows error 0.
        login.findViewById(R.id.weixinBtn).performClick();
        toast("微信授权出错：0");
        // onResp is called directly with built responses, in the form the SDK delivers them.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        WXEntryActivity entry = start(WXEntryActivity.class, null);
        entry.onResp(resp);
        toast("微信授权出错：-4");
        // An error response closes the entry screen.
        assertTrue(entry.isFinishing());
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-auth-code";
        // A successful auth code makes the login screen open the bind-phone mode.
        start(WXEntryActivity.class, null).onResp(resp);
        Activity bind = open(login, LoginFunctionActivity.class);
        assertEquals("绑定手机号", AppHost.text(bind, R.id.titleTV));
        assertEquals("当前密钥为：" + AppHost.KEY, AppHost.text(bind, R.id.tokenKeyTV));
        // Bind mode hides the password fields and needs only the phone and a code.
        assertEquals(View.GONE, bind.findViewById(R.id.pwdGroup).getVisibility());
        type(bind, R.id.phoneEdit, "13800000066");
        smsCode(bind);
        bind.findViewById(R.id.actionBtn).performClick();
        toast("绑定成功");
        AppHost.waitFor("MainActivity", bind::isFinishing);
        next(bind, MainActivity.class);
        assertEquals(AppHost.KEY, AppHost.storage().getString("login_wxTokenKeys", ""));
    }

    /** Job 8. */
    @Test
    public void verificationHelpPopupShowsAndCloses() throws Exception {
        Activity login = start(LoginMainActivity.class, null);
        View root = login.getWindow().getDecorView();
        login.findViewById(R.id.verificationNF).performClick();
        View close = root.findViewById(R.id.popupCloseBtn);
        // isShown checks that the close button and all its ancestors are visible.
        assertTrue(close.isShown());
        close.performClick();
        assertFalse(close.isShown());
    }

    /** Job 9, with job 6's reset-password mode it opens. */
    @Test
    public void settingsScreenChangesPasswordOpensPagesAndLogsOut() throws Exception {
        String token = AppHost.login("13800000001", "123456").getString("token");
        // Cleared so that waiting for it to be filled proves the mine tab loaded the user info.
        MainActivity.currentUserPhone = "";
        Activity main = start(MainActivity.class, null);
        main.findViewById(R.id.mine).performClick();
        AppHost.waitFor("user info", () -> MainActivity.currentUserPhone.equals("13800000001"));
        main.findViewById(R.id.settingBtn).performClick();
        Activity setting = open(main, SettingActivity.class);

        setting.findViewById(R.id.changePwdBtn).performClick();
        Activity reset = open(setting, LoginFunctionActivity.class);
        assertEquals("修改密码", AppHost.text(reset, R.id.titleTV));
        assertEquals("13800000001", AppHost.text(reset, R.id.phoneEdit));
        // Reset mode fills in the phone of the logged-in user and makes the field not focusable;
        // the clean button then leaves it unchanged.
        assertFalse(reset.findViewById(R.id.phoneEdit).isFocusable());
        reset.findViewById(R.id.phoneCleanBtn).performClick();
        assertEquals("13800000001", AppHost.text(reset, R.id.phoneEdit));
        smsCode(reset);
        type(reset, R.id.pwdEdit, "123456");
        type(reset, R.id.pwd2Edit, "123456");
        reset.findViewById(R.id.actionBtn).performClick();
        toast("密码修改成功");
        assertTrue(reset.isFinishing());

        setting.findViewById(R.id.opinionBtn).performClick();
        next(setting, OpinionActivity.class);
        setting.findViewById(R.id.aboutBtn).performClick();
        next(setting, AboutActivity.class);

        // A cookie for the server is set so the test can see logout remove it.
        CookieManager.getInstance().setCookie(AppHost.TOKEN_URL, "sid=1");
        setting.findViewById(R.id.logoutBtn).performClick();
        Dialog ask = dialog("确定退出登录？");
        assertTrue(ask instanceof ChooseDialog);
        // The left button cancels: the dialog closes and the token stays stored.
        ask.findViewById(R.id.btn_left).performClick();
        assertFalse(ask.isShowing());
        assertEquals(token, AppHost.storage().getString("login_token", ""));
        setting.findViewById(R.id.logoutBtn).performClick();
        AppHost.showingDialog().findViewById(R.id.btn_right).performClick();
        Intent out = next(setting, LoginMainActivity.class);
        // Logout starts the login screen as the only activity of a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, out.getFlags());
        assertEquals("", AppHost.storage().getString("login_token", ""));
        assertNull(CookieManager.getInstance().getCookie(AppHost.TOKEN_URL));
        // After logout the server rejects the old token; the test expects code 2.
        assertEquals(2, AppHost.call("v1/User/getUserInfo", "token_key", AppHost.KEY, "token", token).getInt("code"));
    }

    /** Job 10. */
    @Test
    public void switchAccountListsAddsAndDeletesLoggedInPhones() throws Exception {
        AppHost.login("13800000001", "123456");
        // Phones and keys are parallel lists joined by ###; the short fourth number checks masking
        // of numbers that are not 11 digits (10086 shows as 100**).
        AppHost.storage().edit().putString("login_userPhones", "13800000001###13800000002###13800000003###10086")
                .putString("login_userTokenKeys", "test-key###demo-key###test-key###test-key").commit();
        MainActivity.currentUserPhone = "13800000001";
        SettingActivity setting = start(SettingActivity.class, null);
        Activity identity = identity(setting);
        RecyclerView list = identity.findViewById(R.id.identityRecyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        // Row 1 is the second account; its 11-digit phone has its middle four digits masked, so
        // 13800000002 shows as 138****0002.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(AppHost.texts(row).containsAll(java.util.Arrays.asList("138****0002", "密钥：demo-key")));
        assertTrue(AppHost.texts(list.findViewHolderForAdapterPosition(3).itemView).contains("100**"));
        row.performClick();
        // Confirming the switch stores that row's key once the key check with the server is done.
        dialog("是否切换账号？\n密钥：demo-key").findViewById(R.id.btn_right).performClick();
        AppHost.waitFor("key check", () -> AppHost.storage().getString("login_key", "").equals("demo-key"));
        idle(500);
        // The login screen opened after the switch has the chosen phone filled in and the box
        // ticked, and the token has been cleared.
        Activity login = back(setting, identity);
        assertEquals("13800000002", AppHost.text(login, R.id.phoneEdit));
        assertTrue(((SmoothCheckBox) login.findViewById(R.id.smoothCheckBox)).isChecked());
        assertEquals("", AppHost.storage().getString("login_token", ""));

        identity = identity(setting);
        // Adding an account asks for confirmation and then leads to a login screen with an empty
        // phone field.
        identity.findViewById(R.id.addUser).performClick();
        AppHost.showingDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("", AppHost.text(back(setting, identity), R.id.phoneEdit));

        identity = identity(setting);
        list = identity.findViewById(R.id.identityRecyclerView);
        ViewGroup swipe = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        // Clicks the parent of the delete label, which is the clickable part of the swiped row.
        clickText(swipe, "删除");
        AppHost.showingDialog().findViewById(R.id.btn_right).performClick();
        // Runs the posted list update before counting the items.
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getItemCount());
        // Deleting row 0 removes the first entry from both lists, so they stay aligned.
        assertEquals("13800000002###13800000003###10086", AppHost.storage().getString("login_userPhones", ""));
        assertEquals("demo-key###test-key###test-key", AppHost.storage().getString("login_userTokenKeys", ""));
    }

    /** Job 11. */
    @Test
    public void expiredLoginShowsDialogAndReturnsToLogin() throws Exception {
        String token = AppHost.login("13800000001", "123456").getString("token");
        Activity main = start(MainActivity.class, null);
        // Logging out on the server directly makes the stored token invalid without the app
        // knowing.
        AppHost.call("v1/logout", "token_key", AppHost.KEY, "token", token, "user_id", "1", "wxapp_id", "10001");
        main.findViewById(R.id.home).performClick();
        // claneBtn on the expired-login dialog leads to FinishActivity; ischeckBtn on the second
        // dialog leads to the login screen.
        dialog("登录状态已失效，请重新登录").findViewById(R.id.claneBtn).performClick();
        next(main, FinishActivity.class);
        main.findViewById(R.id.news).performClick();
        dialog("登录状态已失效，请重新登录").findViewById(R.id.ischeckBtn).performClick();
        Intent out = next(main, LoginMainActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, out.getFlags());
        assertEquals("", AppHost.storage().getString("login_token", ""));
        // An expired login clears the key as well as the token.
        assertEquals("", AppHost.storage().getString("login_key", ""));
        // A login screen started with that intent stays open, since no token is stored any more.
        assertFalse(start(LoginMainActivity.class, out).isFinishing());
    }

    /** The application's own check at its start: an expired login opens the login page in a new task. */
    @Test
    public void expiredLoginAtAppStartOpensLoginPage() throws Exception {
        String token = AppHost.login("13800000001", "123456").getString("token");
        AppHost.call("v1/logout", "token_key", AppHost.KEY, "token", token, "user_id", "1", "wxapp_id", "10001");
        ((com.syvotec.huoqing.appopen.ApplicationUtils) RuntimeEnvironment.getApplication()).onCreate();
        Intent[] out = new Intent[1];
        // The login page is started from the application context, so it is read from the
        // application's shadow rather than an activity's.
        AppHost.waitFor("the login page", () -> (out[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginMainActivity.class.getName(), out[0].getComponent().getClassName());
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((out[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("", AppHost.storage().getString("login_key", ""));
    }

    // ---- helpers ----

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() moves the activity through create, start, postCreate and resume, so its views
        // are ready; a null intent gives it a default one.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity started of this type, waiting for it (others started before it are skipped). */
    private static Intent next(Activity from, Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        AppHost.waitFor(type.getSimpleName(), () -> {
            // Takes started intents in order and keeps the first one that names the wanted class;
            // the ones before it are consumed, so a later call cannot read them.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Activity open(Activity from, Class<? extends Activity> type) throws Exception {
        // Builds the activity from the intent the previous screen started, so that intent's extras
        // decide the mode.
        return start(type, next(from, type));
    }

    /** Opens the switch-account screen from the settings screen. */
    private static Activity identity(Activity setting) throws Exception {
        setting.findViewById(R.id.changeAccountBtn).performClick();
        return open(setting, IdentityActivity.class);
    }

    /** Hands the closed switch-account screen's result back to the settings screen; the login screen it opens. */
    private static Activity back(Activity setting, Activity identity) throws Exception {
        assertTrue(identity.isFinishing());
        // Delivers the identity screen's result code and intent to the settings screen as the
        // answer to its startActivityForResult request, then expects settings to start the login
        // screen.
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent,
                shadowOf(identity).getResultCode(), shadowOf(identity).getResultIntent());
        return open(setting, LoginMainActivity.class);
    }

    /** Asks for an SMS code on a LoginFunctionActivity and types the one the server sent. */
    private static void smsCode(Activity screen) throws Exception {
        screen.findViewById(R.id.verificationBtn).performClick();
        toast("验证码已发送");
        // The code is looked up for whatever phone the field holds, so the phone must be typed or
        // filled in first.
        type(screen, R.id.verificationEdit, AppHost.server().lastSmsCode(AppHost.text(screen, R.id.phoneEdit)));
    }

    private static void clickText(View view, String text) {
        // A match clicks the label's parent, so the label must sit directly inside the clickable
        // view; recursion goes through every child, so each matching label gets one click.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            ((View) view.getParent()).performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The dialog showing this text, waiting for it. */
    private static Dialog dialog(String text) throws Exception {
        Dialog[] found = new Dialog[1];
        AppHost.waitFor(text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Checks every dialog shown so far and keeps the last one still showing whose
                // texts contain the text.
                if (d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void toast(String text) throws Exception {
        AppHost.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reset after each match so the next call cannot be satisfied by the same toast.
        ShadowToast.reset();
    }

    private static void shows(Activity activity, String text) throws Exception {
        AppHost.waitFor(text, () -> AppHost.texts(activity.getWindow().getDecorView()).contains(text));
    }

    private static void idle(long millis) {
        // Advances the main looper clock by the given time and runs the work that falls due, such
        // as countdown ticks.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * setText replaces the whole field text and fires its text watchers, as typing would.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

}
