/*
 * Drives the app's messaging features end to end under Robolectric against a stub server that is
 * created fresh for every test: the long link, chat, voice broadcasts, pass-through push messages
 * with their notifications and taps, and OAID. Tests start real activities and send system
 * broadcasts, then poll with AppHost.waitFor until the server's counters or the app's logs show
 * the expected effect. MainActivity and MdidSdkHelper keep static state that outlives a test, so
 * tearDown closes the long link and resets the SDK stub before the next test runs. The helpers
 * find views by their visible text, follow started activities through the intents Robolectric
 * records, and read notifications from the shadow NotificationManager.
 */
package com.syvotec.huoqing;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.syvotec.huoqing.ChatUIGroup.activity.ChatActivity;
import com.syvotec.huoqing.Helper.PushHelper;
import com.syvotec.huoqing.NetRequestGroup.Encryption.Md5Utils;
import com.syvotec.huoqing.WebView.WebActivity;
import com.syvotec.huoqing.activity.CustomerServiceMsgListActivity;
import com.syvotec.huoqing.activity.HomeItemMoreActivity;
import com.syvotec.huoqing.appopen.ApplicationUtils;
import com.syvotec.stubserver.StubServer;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Long link, chat, voice broadcasts, push notifications and OAID, from the app's screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * A new server for each test, so link bindings, tokens and chat history never carry over
     * between tests.
     */
    private StubServer server;
    private Application app;
    /**
     * Set either by mainWithLink or directly by a test; the tests that never start MainActivity
     * leave it null.
     */
    private ActivityController<MainActivity> main;
    /**
     * Only bindKefu sets this, so tearDown closes it only in tests that opened user 101's link by
     * hand.
     */
    private WebSocketClient kefu;

    @Before
    public void setUp() throws Exception {
        server = AppHost.freshServer(MessagingTest.class);
        app = RuntimeEnvironment.getApplication();
        // Granted on the application shadow before any activity starts, so any check of these
        // permissions in the app finds them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // closeBlocking returns only after the close handshake, so this socket is gone before the
        // next test's server starts.
        if (kefu != null) kefu.closeBlocking();
        // the app's statics outlive the test: close the link and let its close arrive before the next test
        if (MainActivity.survivalLink != null) MainActivity.survivalLink.closeLink();
        // and wait until the app has handled the close ("不需要重连")
        AppHost.waitFor("the long link closed", () -> logged("长链接设置成功") == 0 || ShadowLog.getLogsForTag("DemoApp").size() > 0);
        // Puts back the stub SDK's statics that the OAID test changes; otherwise a later test in
        // the same JVM would see an unsupported device.
        MdidSdkHelper.deviceSupported = true;
        MdidSdkHelper.deviceOaid = null;
    }

    // 1
    @Test
    public void longLinkBindsReconnectsAfterServerCloseAndClosesWithMain() throws Exception {
        mainWithLink();
        assertTrue(MainActivity.survivalLink.isOnline());
        // pushToAccount returns how many clients received the push, so 1 shows that exactly the
        // app's link is bound to account 1.
        assertEquals(1, server.pushToAccount(1, "1.00"));
        // The server drops the link on its own; the app must reconnect without help, which raises
        // the "set" log count to 2.
        assertEquals(1, server.closeClients());
        waitLinked(2);
        assertEquals(1, server.pushToAccount(1, "2.00"));
        // The network is turned off first, so the close that follows hits the app's no-network
        // branch and it logs once instead of reconnecting.
        network(false);
        assertEquals(1, server.closeClients());
        AppHost.waitFor("no reconnect without a network", () -> logged("无网络，无法重连") == 1);
        network(true);
        // Once the network is back, the app links again; this is the third successful set in the
        // test.
        waitLinked(3);
        main.pause().stop().destroy();
        // Destroying MainActivity must close the link; a push that reaches 0 clients shows the
        // server no longer has it.
        AppHost.waitFor("the link closed", () -> server.pushToAccount(1, "3.00") == 0);
        assertFalse(MainActivity.survivalLink.isOnline());
    }

    // 2
    @Test
    public void chatShowsHistorySendsToOtherPartyAndShowsIncoming() throws Exception {
        mainWithLink();
        // Opened before the chat screen so that anything the app sends to user 101 is captured in
        // kefuGot.
        List<String> kefuGot = bindKefu();
        ActivityController<ChatActivity> chatC = openChatFromList();
        ChatActivity chat = chatC.get();
        // The static holds the user of the conversation that is open; it goes back to 0 once the
        // chat is destroyed.
        assertEquals(101, MainActivity.currentChatUserId);
        AppHost.waitFor("the history", () -> texts(chat).contains("在应用中心打开商品管理即可。"));
        List<String> t = texts(chat);
        assertEquals("客服小货", ((TextView) chat.findViewById(R.id.commonTitleTV)).getText().toString());
        // The history must be in order: the greeting comes before the user's question.
        assertTrue(t.indexOf("您好，我是客服小货，有什么可以帮您？") < t.indexOf("怎么上架商品？"));
        // The user's own messages use the right-hand bubble id; incoming ones use leftMsg.
        assertEquals(R.id.rightMsg, idOf(chat, "怎么上架商品？"));
        RecyclerView list = chat.findViewById(R.id.chatRecyclerView);
        // The row count before sending is the baseline, so each send can be checked as adding
        // exactly one row.
        int rows = list.getAdapter().getItemCount();

        EditText edit = chat.findViewById(R.id.chatEdit);
        edit.setText("   ");
        chat.findViewById(R.id.sendBtn).performClick();
        // A blank message must add no row; the sleep and idle give any asynchronous send time to
        // land before the count is compared.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(rows, list.getAdapter().getItemCount());

        edit.setText("我想开通推送");
        chat.findViewById(R.id.sendBtn).performClick();
        AppHost.waitFor("the sent message", () -> list.getAdapter().getItemCount() == rows + 1);
        assertEquals(R.id.rightMsg, idOf(chat, "我想开通推送"));
        assertEquals("", edit.getText().toString());
        // Index 0 is the client_id greeting that bindKefu waited for, so the chat message arrives
        // as index 1.
        AppHost.waitFor("user 101's long link", () -> kefuGot.size() > 1);
        JSONObject got = new JSONObject(kefuGot.get(1));
        assertEquals("我想开通推送", got.getString("msg"));
        assertEquals("chat", got.getString("type"));
        // user_id names the sender, user 1, not the receiver.
        assertEquals("1", got.getString("user_id"));

        // User 101 replies through the HTTP API, and the server relays the message to user 1 over
        // the long link.
        assertEquals(1, AppHost.call("v1/Chat/sendMessage", "token_key", AppHost.KEY, "token", kefuToken(),
                "be_user_id", "1", "msg", "已为您开通").getInt("code"));
        AppHost.waitFor("the incoming message", () -> texts(chat).contains("已为您开通"));
        assertEquals(R.id.leftMsg, idOf(chat, "已为您开通"));
        chat.findViewById(R.id.commonBackBtn).performClick();
        assertTrue(chat.isFinishing());
        chatC.pause().stop().destroy();
        // The static is cleared only once the chat is destroyed, not when back finishes the
        // activity.
        assertEquals(0, MainActivity.currentChatUserId);
    }

    // 3
    @Test
    public void pushVoiceIsDownloadedAndPlayedAndAmountIsReadAloud() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every MediaPlayer the app creates is recorded, so the test can inspect its shadow state
        // and data source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source reports a 500 ms duration with no preparation delay, so prepare and start
        // can finish inside the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        mainWithLink();
        assertEquals(1, server.pushVoice(1));
        AppHost.waitFor("the voice playing", () -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        File[] voices = app.getCacheDir().listFiles((dir, name) -> name.endsWith(".wav"));
        assertEquals(1, voices.length);
        // The exact length, 44 header bytes plus 8000, shows that the whole download was written
        // to the cache and not just a part of it.
        assertEquals(44 + 8000, voices[0].length());
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(voices[0])), players.get(0).getDataSource());

        // An amount push is not downloaded: it is queued for speech, which the app logs under the
        // VoicePlay tag.
        assertEquals(1, server.pushToAccount(1, "47.80"));
        AppHost.waitFor("the amount read aloud", () -> ShadowLog.getLogsForTag("VoicePlay").stream().anyMatch(l -> l.msg.equals("[queued] 收款成功 47.80 元")));
    }

    // 4
    @Test
    public void pushTokenAfterLoginAndMessagesByScreenAndTap() throws Exception {
        // Login here goes through the login screen instead of AppHost.login, so the push-token
        // upload after login is the code under test.
        AppHost.bindKey();
        ActivityController<LoginMainActivity> loginC = Robolectric.buildActivity(LoginMainActivity.class).setup();
        LoginMainActivity login = loginC.get();
        login.findViewById(R.id.smoothCheckBox).performClick();
        login.findViewById(R.id.changeLoginTypeBtn).performClick();
        ((EditText) login.findViewById(R.id.phoneEdit)).setText("13800000001");
        ((EditText) login.findViewById(R.id.pwdEdit)).setText("123456");
        login.findViewById(R.id.actionBtn).performClick();
        // Waits until the token in the app's push config equals the one the server holds for user
        // 1.
        AppHost.waitFor("the push token on the server", () -> pushToken() != null && pushToken().equals(server.pushToken(1)));
        // The default true means a missing flag also counts as not cleared; only an explicit false
        // passes.
        AppHost.waitFor("the flag cleared on code 1", () -> !AppHost.storage().getBoolean("needSendPushToken", true));
        // LoginHelper.AppLoginSuccessAction also asked for the OAID
        AppHost.waitFor("the oaid", () -> ApplicationUtils.getOaid().equals(
                Md5Utils.md5(app.getSharedPreferences("mdid", 0).getString("oaid", "-"))));
        // sent once: a later registration with another token sends nothing
        String sent = server.pushToken(1);
        // Putting a different token in the push config and registering again checks that the
        // upload runs only once.
        app.getSharedPreferences("tpush_config", 0).edit().putString("token", "0123456789abcdef0123456789abcdef").commit();
        PushHelper.initTencentPush(app);
        ShadowLooper.idleMainLooper();
        assertEquals(sent, server.pushToken(1));

        // Reuses the intent the login started, so MainActivity opens the way the app itself would
        // open it.
        main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup();
        View news = main.get().newsFragment.getView();
        AppHost.waitFor("the news list", () -> texts(main.get(), news).contains("客服消息"));
        Thread.sleep(500); // its second load at start (NewsFragment.onStart) is done too
        ShadowLooper.idleMainLooper();
        // A real message from user 101 is stored first, so the refreshed news list has new content
        // to show.
        assertEquals(1, AppHost.call("v1/Chat/sendMessage", "token_key", AppHost.KEY, "token", kefuToken(),
                "be_user_id", "1", "msg", "订单已发货").getInt("code"));
        // While MainActivity is in front, a chat push makes no notification and refreshes the news
        // list instead.
        assertNull(push("客服小货", "{\"type\":0,\"user_id\":101,\"user_name\":\"客服小货\",\"content\":\"订单已发货\"}"));
        AppHost.waitFor("the news list refreshed", () -> texts(main.get(), news).contains("订单已发货"));

        Intent toChat = new Intent(app, ChatActivity.class).putExtra("intent_user_id", 101).putExtra("intent_user_name", "客服小货");
        // With user 101's chat open, a push from 101 is swallowed, but one from another user (102)
        // still makes a notification.
        Robolectric.buildActivity(ChatActivity.class, toChat).setup();
        assertNull(push("客服小货", "{\"type\":0,\"user_id\":101,\"user_name\":\"客服小货\",\"content\":\"还在吗\"}"));
        Notification n = push("客服小擎", "{\"type\":0,\"user_id\":102,\"user_name\":\"客服小擎\",\"content\":\"您的工单已处理\"}");
        assertEquals("您的工单已处理", n.extras.getString(Notification.EXTRA_TEXT));

        // Tapping starts MainActivity with notificationStartKey 0, and handing that intent to it
        // opens the chat with the sender, user 102.
        n.contentIntent.send();
        Intent tapped = next(MainActivity.class);
        assertEquals(0, tapped.getIntExtra("notificationStartKey", -1));
        main.newIntent(tapped);
        Intent chat = next(ChatActivity.class);
        assertEquals(102, chat.getIntExtra("intent_user_id", 0));
        assertEquals("客服小擎", chat.getStringExtra("intent_user_name"));
    }

    // 4: background, kick-off and the login screen's deep link
    @Test
    public void pushInBackgroundKickOffAndDeepLinkOnLoginScreen() throws Exception {
        mainWithLink();
        // With another screen in front, a type 1 push makes a notification whose tap leads through
        // MainActivity to a WebActivity for its url.
        Robolectric.buildActivity(CustomerServiceMsgListActivity.class).setup();
        push("系统通知", "{\"type\":1,\"content\":\"活动开始\",\"url\":\"https://api.app-server.example/page/about\"}").contentIntent.send();
        main.newIntent(next(MainActivity.class));
        assertEquals("https://api.app-server.example/page/about", next(WebActivity.class).getStringExtra("url"));

        // Marking the app's only process as cached makes the app look like it is in the background
        // to any code that checks running processes.
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(bg));
        // A type 3 push carries an article id and title, which end up on HomeItemMoreActivity.
        push("新文章", "{\"type\":3,\"content\":\"平台规则更新\",\"article_id\":\"1\",\"article_title\":\"平台规则\"}").contentIntent.send();
        main.newIntent(next(MainActivity.class));
        Intent article = next(HomeItemMoreActivity.class);
        assertEquals("1", article.getStringExtra("article_id"));
        assertEquals("平台规则", article.getStringExtra("article_title"));

        // Type 100 is the kick-off: it shows a dialog with ischeckBtn and takes the long link
        // offline.
        push("下线通知", "{\"type\":100,\"content\":\"您的账号已在其他设备登录\"}");
        assertNotNull(AppHost.showingDialog().findViewById(R.id.ischeckBtn));
        assertFalse(MainActivity.survivalLink.isOnline());
        // The amount does not matter here; the push only probes whether any client is still bound,
        // and 0 means the link was closed.
        AppHost.waitFor("the link closed", () -> server.pushToAccount(1, "0") == 0);

        // The package manager's resolution shows that the deep link is declared on
        // LoginMainActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("huoqing://notification?type=0&user_id=101&user_name=客服小货"))
                .setPackage(app.getPackageName());
        assertEquals(LoginMainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(LoginMainActivity.class, link).setup();
        // The login screen forwards the deep link to MainActivity with notificationStartKey 0, the
        // same as a tapped notification, which then opens the chat.
        Intent open = next(MainActivity.class);
        assertEquals(0, open.getIntExtra("notificationStartKey", -1));
        Robolectric.buildActivity(MainActivity.class, open).setup();
        Intent chat = next(ChatActivity.class);
        assertEquals(101, chat.getIntExtra("intent_user_id", 0));
        assertEquals("客服小货", chat.getStringExtra("intent_user_name"));
    }

    // 5
    @Test
    public void oaidFromMainActivityAndUnsupportedDevice() throws Exception {
        // The stub SDK returns this id; the app is expected to store its MD5 and not the raw
        // value.
        MdidSdkHelper.deviceOaid = "7f3a9c2e-oaid-device";
        AppHost.login("13800000001", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor("the oaid", () -> ApplicationUtils.getOaid().equals(Md5Utils.md5("7f3a9c2e-oaid-device")));
        assertTrue(ApplicationUtils.isSupportOaid());
        MdidSdkHelper.deviceSupported = false;
        // Once the device reports no support, calling checkOaidPermission again must flip
        // isSupportOaid to false.
        MainActivity.checkOaidPermission(main.get());
        assertFalse(ApplicationUtils.isSupportOaid());
    }

    // ---- helpers ----
    /** Logs user 1 in, starts MainActivity and tells it there is a network; waits until its long link is set. */
    private void mainWithLink() throws Exception {
        // User 1 is logged in, because the stub server pushes to account 1.
        AppHost.login("13800000001", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The long link waits for the connectivity broadcast, so the network is switched on after
        // setup and before waiting.
        network(true);
        waitLinked(1);
    }

    /** Wi-Fi on or off, told by the system's connectivity broadcast. */
    private void network(boolean on) {
        AppHost.network(on);
        // The connectivity broadcast goes to the app's receivers; idling the main looper runs them
        // before this method returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static long logged(String msg) {
        // Counts exact matches under the app's log tag; ShadowLog keeps the whole test's log, so
        // counts only ever grow.
        return ShadowLog.getLogsForTag("货擎").stream().filter(l -> l.msg.equals(msg)).count();
    }

    private static void waitLinked(int times) throws InterruptedException {
        // Uses >= because earlier sets stay in the log; waitLinked(2) passes once a second set is
        // logged.
        AppHost.waitFor("long link set " + times + "x", () -> logged("长链接设置成功") >= times);
    }

    /** A long link of user 101 (the customer-service user) opened by hand; the messages it gets. */
    private List<String> bindKefu() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        // Only onMessage records anything; every message, including the first client_id greeting,
        // is appended in order of arrival.
        kefu = new WebSocketClient(URI.create(server.wssLink())) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String m) { got.add(m); }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        kefu.connectBlocking();
        // The server's first message carries this socket's client_id, which setUserClient binds to
        // user 101 as fd with type 2.
        AppHost.waitFor("client_id", () -> !got.isEmpty());
        String fd = new JSONObject(got.get(0)).getString("client_id");
        assertEquals(1, AppHost.call("setUserClient", "user_id", "101", "fd", fd, "type", "2").getInt("code"));
        return got;
    }

    private static String kefuToken() throws Exception {
        // Logs user 101 in again on each call and returns that login's token, for calls made as
        // user 101.
        return AppHost.call("v1/Login/login", "phone", "13900000101", "type", "1", "password", "kefu101", "code", "",
                "token_key", AppHost.KEY).getJSONObject("data").getString("token");
    }

    private ActivityController<ChatActivity> openChatFromList() throws Exception {
        CustomerServiceMsgListActivity list = Robolectric.buildActivity(CustomerServiceMsgListActivity.class).setup().get();
        AppHost.waitFor("the conversations", () -> texts(list).contains("客服小货"));
        View row = find(list.getWindow().getDecorView(), "客服小货");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent open = next(ChatActivity.class);
        assertEquals(101, open.getIntExtra("intent_user_id", 0));
        // Builds the chat from the intent the list started, so its extras are exactly the ones the
        // app passed.
        return Robolectric.buildActivity(ChatActivity.class, open).setup();
    }

    /** Delivers a pass-through message as the push service does; the notification it made (by its title), or null. */
    private Notification push(String title, String content) {
        // Sent as an explicit broadcast to the app's package with the same action the push SDK
        // uses, so the app's push receiver handles it.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra("title", title).putExtra("content", content));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // notifications are numbered by the clock
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Matches on the title only and returns the first notification with that title that is
            // still posted, including one made by an earlier push.
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    private String pushToken() {
        // Returns null until the push SDK has stored a token.
        return app.getSharedPreferences("tpush_config", 0).getString("token", null);
    }

    /** The first activity of that class started since the last call (Robolectric hands them out newest first). */
    private Intent next(Class<?> type) {
        Intent first = null;
        // Drains the whole queue; because it is newest first, the last match kept is the oldest
        // one. For example, with queue [Chat, Main, Chat] next(Chat) returns the third entry, and
        // the Main intent is discarded too.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) first = i;
        }
        // Fails the test with the class name if no such activity was started since the last drain.
        assertNotNull(type.getSimpleName() + " was not started", first);
        return first;
    }

    /** Lays the screen out (so lists make their rows) and reads the texts under part. */
    private static List<String> texts(android.app.Activity a, View part) {
        View root = a.getWindow().getDecorView();
        // A fixed 1080 by 1920 measure and layout makes RecyclerViews bind their rows, which
        // otherwise would not exist as views to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return AppHost.texts(part);
    }

    private static List<String> texts(android.app.Activity a) {
        // Reads every text in the window, dialogs excluded.
        return texts(a, a.getWindow().getDecorView());
    }

    private static View find(View v, String text) {
        // Depth first, in child order, so the first visible TextView with exactly this text wins;
        // hidden copies are skipped.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static int idOf(android.app.Activity a, String text) {
        // Throws a NullPointerException when no visible view shows the text, which fails the
        // calling test.
        return find(a.getWindow().getDecorView(), text).getId();
    }
}
