/*
 * Lets Robolectric tests drive the real app against the stub server. Setup helpers write the same
 * preferences the app reads (key, token_url, consent, login token); call sends signed requests
 * through the app's own NetRequest and waits for the answer by pumping the main looper;
 * startLauncher and follow build activities from intents the way the system would. Reading helpers
 * collect visible texts, find the dialog that is showing and draw the screen into a PNG. waitFor
 * is the one point where the tests wait for anything asynchronous.
 */
package com.syvotec.huoqing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.stubserver.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test host: starts the app as Android does and reads what its screens show. */
public class AppHost {

    /** A key of the stub server's data file, and the token_url it hands out. */
    public static final String KEY = "test-key";
    public static final String TOKEN_URL = "https://api.app-server.example/";

    /** The stub server, started once per class loader. */
    public static StubServer server() {
        return StubServer.start();
    }

    /**
     * Test classes that have already had a fresh server; the set is static, so it lives as long as
     * the class loader and each class restarts the server at most once.
     */
    private static final java.util.Set<Class<?>> freshFor = new java.util.HashSet<>();

    /** The stub server, restarted with only its data file's content at the first call for each test class. */
    public static StubServer freshServer(Class<?> testClass) throws InterruptedException {
        // Set.add returns true only the first time a class is added, so fresh() runs once per
        // class and later calls reuse the running server.
        return freshFor.add(testClass) ? StubServer.fresh() : server();
    }

    /** Runs the main looper until the condition holds (request threads answer meanwhile); fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The 15 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Runs the main-thread work posted so far; the 20 ms sleep that follows gives request
            // threads time to answer.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle after the condition holds runs work that the same answer posted after it,
        // such as UI updates.
        ShadowLooper.idleMainLooper();
    }

    public static android.content.SharedPreferences storage() {
        return LocalStorageHelper.getStorage(RuntimeEnvironment.getApplication());
    }

    /** Stores the key and its token_url as the settings screen does after hasTokenKey. */
    public static void bindKey() {
        // Makes sure the stub server is running before the stored key is used.
        server();
        // commit() writes at once, so the app sees the key, token_url and consent as soon as this
        // returns.
        storage().edit().putString("login_key", KEY).putString("token_url", TOKEN_URL)
                .putBoolean("agreement_consent", true).commit();
    }

    /** Binds the key and logs in by password through the app's request code, storing the login as LoginHelper does. */
    public static JSONObject login(String phone, String password) throws Exception {
        bindKey();
        // type "1" with a password and an empty code is the password form of the login call; only
        // its data object is stored.
        JSONObject data = call("v1/Login/login", "phone", phone, "type", "1", "password", password, "code", "",
                "token_key", KEY).getJSONObject("data");
        storage().edit().putString("login_token", data.getString("token")).putString("user_id", data.getString("user_id"))
                .putString("wxapp_id", data.getString("wxapp_id")).commit();
        return data;
    }

    /** One signed call to the server (after token_url + "index.php/api/") through NetRequest; its JSON answer. */
    public static JSONObject call(String path, String... keyValues) throws Exception {
        // Arguments come as key, value pairs; the length is halved with integer division, so an
        // odd last key is dropped.
        String[] args = new String[keyValues.length / 2];
        for (int i = 0; i < args.length; i++) args[i] = HttpAuthToken.getStringArg(keyValues[2 * i], keyValues[2 * i + 1]);
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // The path is appended to the stored token_url, so bindKey or login has to run first.
        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + path, args, new RequestInterface() {
            @Override
            public void success(int code, java.io.InputStream body) {
                answer.set(NetworkTools.streamToJson(body));
            }

            @Override
            public void failed(int code) {
                // A failure is recorded as an empty object so that waitFor ends; callers then find
                // no code field.
                answer.set(new JSONObject());
            }
        });
        waitFor(path, () -> answer.get() != null);
        return answer.get();
    }

    /** The launcher activity of the manifest, started by a MAIN/LAUNCHER intent. */
    public static Activity startLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first activity that answers the launcher intent is taken.
        String name = found.get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        // After setup the main looper runs for 2100 ms; if the launcher started another activity
        // in that time, that activity is returned instead.
        return follow(activity, Duration.ofMillis(2100));
    }

    /** Runs the main looper for the given time, then starts the activity the given one started, if any. */
    public static Activity follow(Activity from, Duration wait) throws Exception {
        ShadowLooper.idleMainLooper(wait.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        // Only the first intent that the activity started is followed.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return from;
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The intent is passed on so the new activity sees its extras and flags.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden group hides its whole subtree, so the check comes before recursing.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so blank labels and empty edit fields leave no entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Wi-Fi on or off, as a device names its network (Robolectric's default network has no type name). */
    public static void network(boolean on) {
        // Builds a connected Wi-Fi NetworkInfo through Robolectric's shadow factory.
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        // The private type-name field is set by reflection so that getTypeName returns a name.
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Off means there is no active network at all, not a disconnected one.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? wifi : null);
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog shown last, when it is still showing. */
    public static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; then null is returned, just as when no
        // dialog was ever shown.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Draws the activity, and the dialog over it if one shows, into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed portrait canvas of 1080 × 1920 pixels.
        int w = 1080, h = 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(root, canvas, w, h);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // Dims everything drawn so far before the dialog is drawn on top.
            canvas.drawColor(0x66000000);
            // The dialog gets at most nine tenths of the width (972 of 1080 px) and at most the
            // full height, and is then centered by the translate below.
            d.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            int dw = d.getMeasuredWidth();
            d.layout(0, 0, dw, d.getMeasuredHeight());
            canvas.save();
            canvas.translate((w - dw) / 2f, (h - d.getMeasuredHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        // Creates the parent directories of the output file, e.g. target for target/screen.png.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void draw(View root, Canvas canvas, int w, int h) {
        // EXACTLY specs at the canvas size force a fresh layout, so the window fills the bitmap
        // whatever layout it had before.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        root.draw(canvas);
    }
}
