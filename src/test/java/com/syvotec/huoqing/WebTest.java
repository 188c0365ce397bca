/*
 * Drives the app's web screens under Robolectric: each test builds a WebActivity or OtherWebView
 * and reads its page through the ShadowWebView behind the X5 view. It plays the page's part by
 * calling the bridge object "android" through reflection on a worker thread. Results are checked
 * three ways: by the activities started (results come back through receiveResult), by the
 * JavaScript the app evaluates back into the page, and by toasts or texts on screen. Helpers idle
 * the main looper after each step, so posted UI work runs before an assertion. The upload tests
 * also wait for work that ends off the main thread.
 */
package com.syvotec.huoqing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.scanz.scanz.zbar.ScanzCaptureActivity;
import com.syvotec.huoqing.ChatUIGroup.activity.ChatActivity;
import com.syvotec.huoqing.WebView.OtherWebView;
import com.syvotec.huoqing.WebView.WebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages (WebActivity, OtherWebView) and the JS bridge the pages call as "android", against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTest {

    /**
     * Serves both as the page loaded and as the link handed to bridge calls, and is compared back
     * verbatim.
     */
    private static final String SHOP = "https://api.app-server.example/page/shop";

    /**
     * Reaches the privacy policy from the login screen's link, then checks its fixed detail URL,
     * the loading group following page start and finish, back navigation through history, and the
     * agree button.
     */
    @Test
    public void privacyPageLoadsShowsLoadingGoesBackAndAgreeCloses() throws Exception {
        AppHost.bindKey();
        Activity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        login.findViewById(R.id.yingshi).performClick();
        // Duration.ZERO: the click has already started the screen, so nothing needs waiting for.
        Activity web = AppHost.follow(login, Duration.ZERO);
        assertEquals(WebActivity.class, web.getClass());
        // The decor view's texts in layout order: title, loading label, agree button; reordering
        // the layout breaks this exact string.
        assertEquals("[隐私政策, 加载中..., 同意]", AppHost.texts(web.getWindow().getDecorView()).toString());
        ShadowWebView page = page(web);
        String url = "https://admin.example/index.php/index/platform_information/getDetail/platform_information_id/2";
        assertEquals(url, page.getLastLoadedUrl());

        // The X5 view hands out the system WebView it wraps; the client callbacks are fired on
        // that inner view, as a real load would.
        WebView view = (WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.bridgeWebView)).getView();
        View loading = web.findViewById(R.id.loadGroup);
        // Robolectric loads nothing, so the client's callbacks are fired by hand; the loading
        // group must show on start and hide on finish.
        page.getWebViewClient().onPageStarted(view, url, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        page.getWebViewClient().onPageFinished(view, url);
        assertEquals(View.GONE, loading.getVisibility());

        // the page and two links followed in it: the title's Back and the key go back through them, then Back closes
        page.pushEntryToHistory(url);
        page.pushEntryToHistory(url + "#a");
        page.pushEntryToHistory(url + "#b");
        // History stands at #b: the title's Back goes to #a and the key to the first entry, two
        // goBack calls; onKeyDown must return true so the key does not also close the screen.
        web.findViewById(R.id.WebViewBack).performClick();
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // At the first entry canGoBack is false, so Back finishes the activity instead of calling
        // goBack.
        web.findViewById(R.id.WebViewBack).performClick();
        assertTrue(web.isFinishing());

        // A fresh visit checks the agree button on its own: it closes the screen.
        login.findViewById(R.id.yingshi).performClick();
        Activity again = AppHost.follow(login, Duration.ZERO);
        again.findViewById(R.id.tongyiyszc).performClick();
        assertTrue(again.isFinishing());
    }

    /**
     * Each bridge call is judged by what it leaves behind: the next started intent, a new
     * activity, or the JavaScript evaluated into the page.
     */
    @Test
    public void bridgeCallsOpenScreensAndRunPageFunctions() throws Exception {
        AppHost.login("13800000001", "123456");
        WebActivity web = open(SHOP, "商城");
        // A normal web page shows only its title and the loading label, with no agree button.
        assertEquals("[商城, 加载中...]", AppHost.texts(web.getWindow().getDecorView()).toString());
        ShadowActivity s = shadowOf(web);

        // The title is trimmed before it is shown: " 新标题 " appears as "新标题".
        js(web, "changeWebTitle", " 新标题 ");
        assertEquals("新标题", ((TextView) web.findViewById(R.id.WebViewText)).getText().toString());

        // Only the dialer opens (ACTION_DIAL with a tel: URI); nothing is called.
        js(web, "actionCall", "10086");
        Intent dial = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:10086", dial.getAction() + " " + dial.getData());

        // The second argument becomes the chat screen's title.
        js(web, "toChat", 101, "客服小货");
        Activity chat = AppHost.follow(web, Duration.ZERO);
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals("客服小货", ((TextView) chat.findViewById(R.id.commonTitleTV)).getText().toString());

        js(web, "goScan");
        ShadowActivity.IntentForResult scan = s.getNextStartedActivityForResult();
        assertEquals(2, scan.requestCode);
        // startActivityForResult is also recorded among plain started activities; taking that
        // entry off keeps the later getNextStartedActivity checks on their own intents.
        s.getNextStartedActivity();
        assertEquals(ScanzCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(ScanzCaptureActivity.class, scan.intent).setup().get();
        EditText code = find(scanner.getWindow().getDecorView(), EditText.class);
        // Quotes, a space and Chinese together test how the code is escaped on its way into
        // JavaScript.
        code.setText("HQ \"A\" 店");
        find(scanner.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(scanner.isFinishing());
        // The scanner's result is fed back by hand, and the looper idled, so the screen's
        // onActivityResult runs.
        s.receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The expected text reads javascript:goScan("HQ \"A\" 店"): the typed quotes are escaped
        // and cannot end the JavaScript string early.
        assertEquals("javascript:goScan(\"HQ \\\"A\\\" 店\")", page(web).getLastEvaluatedJavascript());

        web.findViewById(R.id.btn_menu).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:openList()", page(web).getLastEvaluatedJavascript());

        // OtherWebView receives the URL and loads it unchanged.
        js(web, "startOtherWeb", SHOP);
        Activity other = AppHost.follow(web, Duration.ZERO);
        assertEquals(OtherWebView.class, other.getClass());
        assertEquals(SHOP, otherPage(other).getLastLoadedUrl());

        // openUrl leaves the app: an ACTION_VIEW intent in the BROWSABLE category, for an outside
        // browser.
        js(web, "openUrl", SHOP);
        Intent browser = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + SHOP, browser.getAction() + " " + browser.getData());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));

        String pdf = "https://api.app-server.example/uploads/a.pdf";
        // A PDF opens inside the app: OtherWebView loads the bundled viewer page with the file's
        // URL after "?".
        js(web, "showEnclosure", 0, pdf);
        other = AppHost.follow(web, Duration.ZERO);
        assertEquals("file:///android_asset/pdfUtils/pdfIndex.html?" + pdf, otherPage(other).getLastLoadedUrl());
        // Any other type goes out to the Office online viewer, with the file's URL as src, through
        // a plain started intent.
        js(web, "showEnclosure", 0, "https://api.app-server.example/uploads/b.docx");
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=https://api.app-server.example/uploads/b.docx",
                s.getNextStartedActivity().getDataString());

        // WeChat is not installed: the real SDK sends nothing and nothing opens
        js(web, "weixinShare", 0, SHOP, "内容");
        // Neither an intent nor a closed screen results, and no exception leaves the bridge.
        assertNull(s.getNextStartedActivity());
        assertFalse(web.isFinishing());
    }

    /**
     * The whole upload: permissions granted, a photo picked, then turned, shrunk and sent, with
     * the server's JSON handed to the page's getPic.
     */
    @Test
    public void getPicUploadsTurnedShrunkPictureAndHandsServerJsonToPage() throws Exception {
        AppHost.login("13800000001", "123456");
        File photo = photo();
        WebActivity web = open(SHOP, "商城");
        AppHost.network(true);
        js(web, "getPic");
        // getPic asks for permissions before it opens the picker; granting them lets it go on.
        answerPermissions(web, true);
        pick(web);
        // The upload ends off the main thread, so the test polls until the page's getPic has been
        // called.
        AppHost.waitFor("the page's getPic", () -> String.valueOf(page(web).getLastEvaluatedJavascript()).startsWith("javascript:getPic("));
        String js = page(web).getLastEvaluatedJavascript();
        // Strips the call around the argument: javascript:getPic({"code":1,...}) leaves
        // {"code":1,...}.
        JSONObject answer = new JSONObject(js.substring("javascript:getPic(".length(), js.length() - 1));
        assertEquals(1, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        // photo.length() is read now, after the in-place shrink, so it matches only if the
        // processed file is the one uploaded.
        assertEquals(photo.length(), data.getLong("file_size"));
        assertEquals("image .jpg", data.getString("file_type") + " " + data.getString("extension"));
        assertTrue(data.getString("file_path").endsWith("/uploads/" + data.getString("file_name")));
        // turned upright (EXIF said 90°) and shrunk to at most 1 MB in place
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), o);
        // The file was 1200x900 with EXIF 90°, so after turning it must be taller than wide; the
        // message shows the actual size.
        assertTrue(o.outWidth + "x" + o.outHeight, o.outHeight > o.outWidth);
        // 1 MB here is 1024 * 1024 = 1048576 bytes.
        assertTrue(photo.length() + " bytes", photo.length() <= 1024 * 1024);
        // The "上传中.." box must be gone once the page has its answer.
        assertFalse(AppHost.texts(web.getWindow().getDecorView()).contains("上传中.."));
    }

    /**
     * Each way getPic stops short: no network, permissions refused, an expired login, and a server
     * answer that is not JSON.
     */
    @Test
    public void getPicWithoutNetworkPermissionOrLoginSaysSo() throws Exception {
        AppHost.login("13800000001", "123456");
        photo();
        WebActivity web = open(SHOP, "商城");
        AppHost.network(false);
        js(web, "getPic");
        // Offline, getPic stops at a toast, before asking for permissions or opening the picker.
        assertEquals(web.getString(R.string.normal_not_net_txt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivity());

        AppHost.network(true);
        js(web, "getPic");
        answerPermissions(web, false);
        assertEquals("需要相机和相册权限，请在系统设置中开启", ShadowToast.getTextOfLatestToast());
        // answerPermissions took the permission request off the queue, so null here means no
        // picker was started.
        assertNull(shadowOf(web).getNextStartedActivity());

        // an expired login: getQiuNiuToken is refused and the upload fails
        AppHost.storage().edit().putString("login_token", "expired").commit();
        js(web, "getPic");
        answerPermissions(web, true);
        pick(web);
        AppHost.waitFor("上传失败", () -> AppHost.texts(web.getWindow().getDecorView()).contains("上传失败"));
        // Null: across these attempts no JavaScript at all has been evaluated into this page.
        assertNull(page(web).getLastEvaluatedJavascript());

        // the picture is stored, but the server's report answers no JSON: the upload fails as well
        AppHost.login("13800000001", "123456");
        // Runs 5 s of delayed main-thread work from the failed attempt; the next waitFor looks for
        // the same 上传失败 text and must not pass on what the last attempt left on screen.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // Reset to 0 in finally, so a failing assertion does not leave the server broken for later
        // tests.
        AppHost.server().breakCall("uploadPath", 200);
        try {
            js(web, "getPic");
            // No permission answer this time: they were granted on the previous attempt, so getPic
            // goes straight to the picker.
            pick(web);
            AppHost.waitFor("上传失败", () -> AppHost.texts(web.getWindow().getDecorView()).contains("上传失败"));
            assertNull(page(web).getLastEvaluatedJavascript());
        } finally {
            AppHost.server().breakCall("uploadPath", 0);
        }
    }

    @Test
    public void startMapNavigationOpensFirstInstalledMapElseSaysSo() throws Exception {
        AppHost.bindKey();
        WebActivity web = open(SHOP, "商城");
        // Arguments are longitude, latitude and name; the map URIs below put latitude first, e.g.
        // tocoord=23.1065,113.3245.
        js(web, "startMapNavigation", "113.3245", "23.1065", "货擎示例店");
        assertEquals("没有发现地图软件，请先下载 百度、高德 或 腾讯地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivity());

        // installed one after another: the later ones go ahead of the earlier (Amap, Baidu, Tencent)
        String[][] maps = {{"com.tencent.map", "qqmap://map/routeplan?", "to=货擎示例店&tocoord=23.1065,113.3245"},
                {"com.baidu.BaiduMap", "baidumap://map/direction?", "destination=latlng:23.1065,113.3245|name:货擎示例店&coord_type=gcj02"},
                {"com.autonavi.minimap", "androidamap://route?", "dlat=23.1065&dlon=113.3245&dname=货擎示例店"}};
        // Each pass installs one more app and expects the newest to be chosen: Tencent alone, then
        // Baidu over Tencent, then Amap over both.
        for (String[] map : maps) {
            PackageInfo info = new PackageInfo();
            info.packageName = map[0];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            js(web, "startMapNavigation", "113.3245", "23.1065", "货擎示例店");
            Intent intent = shadowOf(web).getNextStartedActivity();
            // Decoded, so the Chinese name and the ':' and '|' separators compare as written.
            String uri = Uri.decode(intent.getDataString());
            // The package on the intent pins which map app opens.
            assertEquals(Intent.ACTION_VIEW + " " + map[0], intent.getAction() + " " + intent.getPackage());
            assertTrue(uri, uri.startsWith(map[1]) && uri.contains(map[2]));
        }
    }

    /**
     * Flag 0 and 1 load the bundled service and privacy clauses; flag 2 loads the URL extra, which
     * is passed every time but used only there.
     */
    @Test
    public void otherWebViewShowsClausesOrUrl() throws Exception {
        AppHost.bindKey();
        String[] expect = {"file:///android_asset/clauseHtml/serviceClause.html", "file:///android_asset/clauseHtml/privateClause.html", SHOP};
        for (int flag = 0; flag < 3; flag++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherWebView.class)
                    .putExtra(OtherWebView.type_flag_key, flag).putExtra(OtherWebView.type_other_url_key, SHOP);
            Activity other = Robolectric.buildActivity(OtherWebView.class, intent).setup().get();
            assertEquals(expect[flag], otherPage(other).getLastLoadedUrl());
            android.webkit.WebSettings settings = otherView(other).getSettings();
            // For every flag, pages loaded from file: URLs may not read other files or other
            // origins, and https pages may not load http content.
            assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
            assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        }
    }

    /**
     * Uses the "url" and "WebViewName" extras; the name becomes the screen title checked in the
     * tests.
     */
    private static WebActivity open(String url, String name) {
        // as the home nav, the app centre and the banner open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url).putExtra("WebViewName", name);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** The system WebView the X5 view falls back to, as Robolectric shadows it. */
    private static ShadowWebView page(Activity web) {
        return shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.bridgeWebView)).getView());
    }

    private static ShadowWebView otherPage(Activity other) {
        return shadowOf(otherView(other));
    }

    private static WebView otherView(Activity other) {
        // The X5 view is the container's first child; getView gives the system WebView Robolectric
        // shadows.
        ViewGroup box = other.findViewById(R.id.webView);
        return (WebView) ((com.tencent.smtt.sdk.WebView) box.getChildAt(0)).getView();
    }

    /** A 1200x900 camera JPEG of noise (over 1 MB) whose EXIF says it was taken turned by 90°. */
    private static File photo() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, "IMG_0001.jpg");
        int[] pixels = new int[1200 * 900];
        // A fixed seed gives the same noise on every run; noise compresses poorly, which keeps the
        // JPEG over 1 MB at quality 100.
        Random random = new Random(7);
        // Alpha forced to 0xff, with a random 24-bit colour, so every pixel is opaque.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        Bitmap bitmap = Bitmap.createBitmap(pixels, 1200, 900, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Orientation is written afterwards because Bitmap.compress stores no EXIF tags.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Precondition: without a file over 1 MB the shrink would never be exercised.
        assertTrue(file.length() > 1024 * 1024);
        return file;
    }

    /** Answers the permission request the screen made, as the system's dialog does (through the activity's result). */
    private static void answerPermissions(Activity web, boolean allow) {
        // Robolectric records requestPermissions as a started activity; the reply is delivered
        // through that activity's result, as the system dialog's is.
        String[] asked = shadowOf(web).getLastRequestedPermission().requestedPermissions;
        Intent request = shadowOf(web).getNextStartedActivity();
        // Zeros mean PERMISSION_GRANTED (0), so allowing leaves the array as it is, and denying
        // fills it with PERMISSION_DENIED (-1).
        int[] results = new int[asked.length];
        // Granting on the application too makes later checkSelfPermission calls agree with the
        // answer.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        else java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        shadowOf(web).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        ShadowLooper.idleMainLooper();
    }

    /** In the picker the web page opened: ticks the first picture and confirms. */
    private static void pick(Activity web) throws Exception {
        // Runs whatever the bridge posted, which includes starting the picker, before looking for
        // it.
        ShadowLooper.idleMainLooper();
        Activity picker = AppHost.follow(web, Duration.ZERO);
        assertEquals(PictureSelectorActivity.class, picker.getClass());
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        // Clicks the row the adapter builds for position 0, with id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        find(picker.getWindow().getDecorView(), Button.class).performClick();
    }

    /**
     * Depth-first and pre-order, the view itself first: returns the first match, or null when none
     * is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Calls the bridge object "android" as the page's JavaScript does: from another thread, annotated methods only. */
    private static void js(Activity web, String name, Object... args) throws Exception {
        Object bridge = page(web).getJavascriptInterface("android");
        Method m = null;
        for (Method c : bridge.getClass().getMethods()) {
            // Matched by name and argument count only; if two overloads share a count, the last
            // one listed wins.
            if (c.getName().equals(name) && c.getParameterCount() == args.length) m = c;
        }
        // Only annotated methods pass, as only those are visible to a page's JavaScript.
        assertTrue(name, m != null && m.isAnnotationPresent(JavascriptInterface.class));
        Method call = m;
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                // invoke unboxes the arguments, so js(web, "toChat", 101, ...) reaches an int
                // parameter.
                call.invoke(bridge, args);
            } catch (Throwable e) {
                error.set(e);
            }
        });
        t.start();
        // join waits for the call to end, so anything it posted is queued before the idle below.
        t.join();
        // An exception thrown inside the call arrives wrapped by invoke and is rethrown as a test
        // failure.
        if (error.get() != null) throw new AssertionError(error.get());
        // Runs what the bridge method posted to the main thread before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
