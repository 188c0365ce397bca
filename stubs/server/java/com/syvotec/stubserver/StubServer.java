// Stand-in for the app's server (admin.example, admin.app-server.example, the token_url host, the Qiniu upload hosts and the long link), content from stubs/server/data.json.
package com.syvotec.stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import com.syvotec.huoqing.NetRequestGroup.Encryption.Aes;
import com.syvotec.huoqing.NetRequestGroup.Encryption.Md5Utils;
import com.syvotec.huoqing.NetRequestGroup.Encryption.Utils;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * HTTPS on 127.0.0.1:443 for every host of stubs/server/hosts (self-signed, keystore made by keytool at the first
 * start; it doubles as the trust store), the long link on ws://127.0.0.1:ws_port. One running copy per JVM: a
 * start() from another class loader (another Robolectric sandbox) takes the ports over.
 */
public class StubServer {
    private static final String HOLDER = "stub-server-holder";
    private static final char[] PASS = "changeit".toCharArray();
    private static final String AES_KEY = aesKey();
    private static StubServer instance;

    private final File dir = new File(System.getProperty("basedir", "."), "stubs/server");
    private final JsonObject data;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private HttpsServer https;
    private ExecutorService pool;
    private LongLink ws;
    private Thread holder;

    private Map<String, String> q;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>(), lastSms = new HashMap<>();
    private final Set<String> openIds = new HashSet<>(), gives = new HashSet<>(), collections = new HashSet<>(), readPushes = new HashSet<>();
    private final Map<Integer, String> pushTokens = new HashMap<>();
    private final List<JsonObject> chats = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> broken = new HashMap<>();
    private final AtomicInteger seq = new AtomicInteger(1000);

    private StubServer() throws IOException {
        try (InputStream in = new FileInputStream(new File(dir, "data.json"))) {
            data = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        base = s(data, "base_url");
        for (JsonElement e : arr("chats")) addChat(e.getAsJsonObject().deepCopy());
    }

    /** Starts the server once per JVM (again after another class loader took it over) and returns it. */
    public static synchronized StubServer start() {
        try {
            if (instance == null) instance = new StubServer();
            if (instance.holder == null || !instance.holder.isAlive()) {
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (HOLDER.equals(t.getName())) { t.interrupt(); t.join(10000); }
                }
                instance.listen();
            }
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Stops the running copy and starts one with the data file's content alone (for a test class that reads it). */
    public static synchronized StubServer fresh() throws InterruptedException {
        stop();
        instance = null;
        return start();
    }

    public static synchronized void stop() throws InterruptedException {
        if (instance != null && instance.holder != null) { instance.holder.interrupt(); instance.holder.join(10000); }
    }

    // ---- for tests ----
    public synchronized String lastSmsCode(String phone) { return lastSms.get(phone); }
    public synchronized String pushToken(int userId) { return pushTokens.get(userId); }
    public synchronized void setVersionCode(int code) { data.getAsJsonObject("version").addProperty("version_code", code); }
    /** Replaces one entry of the content (e.g. "message_types") and answers the one it held. */
    public synchronized JsonElement swap(String key, JsonElement value) { JsonElement old = data.get(key); data.add(key, value); return old; }
    /** Answers the call (e.g. "sendSms") with a status and no JSON, 200 with a page that is none, until given 0. */
    public synchronized void breakCall(String call, int status) { if (status == 0) broken.remove(call); else broken.put(call, status); }
    public String wssLink() { return "ws://127.0.0.1:" + data.get("ws_port").getAsInt(); }

    /** Sends a push_voice with a voice_url of this server to the user's long links; answers how many got it. */
    public int pushVoice(int userId) {
        return ws.send(userId, obj("type", "push_voice", "user_id", "" + userId, "voice_url", base + "static/voice/" + seq.incrementAndGet() + ".wav"));
    }

    public int pushToAccount(int userId, String money) {
        return ws.send(userId, obj("type", "push_to_account", "user_id", "" + userId, "money", money));
    }

    /** The server closes every long link (the app is to connect again). */
    public int closeClients() {
        int n = 0;
        for (WebSocket c : ws.clients.values()) { c.close(1001, "server closed the link"); n++; }
        log("closed " + n + " long link(s)");
        return n;
    }

    // ---- listening ----
    private void listen() throws Exception {
        KeyStore ks = KeyStore.getInstance(keystore(), PASS);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        // the first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own TLS fails there
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server-http"); t.setDaemon(true); return t; });
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();
        ws = new LongLink(data.get("ws_port").getAsInt());
        ws.start();
        if (!ws.started.await(10, TimeUnit.SECONDS)) throw new IOException("long link did not start");
        holder = new Thread(() -> {
            try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { stopListening(); }
        }, HOLDER);
        holder.setDaemon(true);
        holder.start();
        log("listening on https://127.0.0.1:443 and " + wssLink());
    }

    private void stopListening() {
        https.stop(0);
        pool.shutdownNow();
        try { ws.stop(1000); } catch (InterruptedException ignored) { }
        log("stopped");
    }

    /** The trust store the JVM uses (javax.net.ssl.trustStore, set here when missing) is also the server's keystore. */
    private File keystore() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        File ks = new File(path != null ? path : System.getProperty("basedir", ".") + "/target/stub-server/truststore.p12");
        if (path == null) System.setProperty("javax.net.ssl.trustStore", ks.getPath());
        if (System.getProperty("javax.net.ssl.trustStorePassword") == null) System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        File hosts = new File(dir, "hosts");
        if (ks.lastModified() > hosts.lastModified()) return ks;
        ks.getAbsoluteFile().getParentFile().mkdirs();
        ks.delete();
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String line : Files.readAllLines(hosts.toPath())) {
            String[] f = line.trim().split("\\s+");
            for (int i = 1; i < f.length && !line.startsWith("#"); i++) san.append(",dns:").append(f[i]);
        }
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=admin.example", "-ext", san.toString(),
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool: " + out);
        return ks;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json";
        byte[] body = ex.getRequestBody().readAllBytes(), out = null;
        int status = 200;
        Integer failWith = path.startsWith("/index.php/api/") ? brokenStatus(path.substring(15)) : null;
        try {
            if (failWith != null) {
                status = failWith;
                out = status == 200 ? "<html>busy</html>".getBytes(UTF_8) : null;
                log(path + " -> broken " + status);
            } else if (path.startsWith("/index.php/api/")) {
                JsonObject r = api(path.substring(15), ex.getRequestHeaders(), new String(body, UTF_8));
                log(path + " -> " + r.get("code") + " " + s(r, "msg") + (r.has("data") ? " " + abbrev(r.get("data")) : ""));
                out = json(r);
            } else if (path.startsWith("/static/img/")) {
                out = png(path);
                type = "image/png";
            } else if (path.startsWith("/static/voice/")) {
                out = wav(path);
                type = "audio/wav";
            } else if (path.startsWith("/uploads/")) {
                out = upload(path.substring(9));
                type = "application/octet-stream";
            } else if (path.startsWith("/page/") || path.contains("/platform_information_id/")) {
                JsonObject pages = data.getAsJsonObject("pages"), pg = !path.startsWith("/page/")
                        ? find("platform_information", "platform_information_id", path.replaceAll(".*/", ""))
                        : pages.has(path.substring(6)) ? pages.getAsJsonObject(path.substring(6)) : null;
                out = pg == null ? null : ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + s(pg, "title")
                        + "</title></head><body><h1>" + s(pg, "title") + "</h1>" + s(pg, "body") + s(pg, "content") + "</body></html>").getBytes(UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.matches("/v\\d/query")) {
                // All four up entries name the one up_host with no backup list, and no io hosts
                // are given, while Qiniu's region query also lists backup up hosts and io hosts.
                JsonObject up = new JsonObject();
                for (String k : new String[]{"acc", "src", "old_acc", "old_src"}) {
                    JsonArray main = new JsonArray();
                    main.add(s(data.getAsJsonObject("qiniu"), "up_host"));
                    up.add(k, obj("main", main));
                }
                out = json(obj("ttl", 86400, "up", up));
            } else if (path.equals("/") && ex.getRequestMethod().equals("POST")) {
                JsonObject r = qiniuUpload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                // Every failure here gets 401, including a request with no file part, where Qiniu
                // answers 400.
                status = r.has("error") ? 401 : 200;
                out = json(r);
                ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
            } else if (path.startsWith("/log/")) {
                out = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        if (out == null) {
            status = status == 200 ? 404 : status;
            out = ("error " + status).getBytes(UTF_8);
            type = "text/plain";
        }
        if (!path.startsWith("/index.php/api/")) log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> " + status + " " + out.length + " bytes");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized Integer brokenStatus(String call) { return broken.get(call); }

    // ---- the app's calls ----
    private synchronized JsonObject api(String call, Headers h, String body) throws Exception {
        int i = body.lastIndexOf("&postData=");
        if (i < 0 || !signed(body.substring(0, i), body.substring(i + 10), h)) return r(0, "签名错误", null);
        q = params(body.substring(0, i));
        JsonObject key = find("token_keys", "token_key", q("token_key"));
        if (call.equals("v1/TokenKey/hasTokenKey")) {
            if (q("token_key").isEmpty()) return r(0, "请输入密钥", null);
            return key == null ? r(0, "密钥不存在", null) : r(1, "绑定成功", obj("token_url", s(key, "token_url")));
        }
        if (q.containsKey("token_key") && key == null) return r(0, "密钥不存在，请重新绑定", null);
        String phone = q("phone");
        JsonObject user = find("users", "phone", phone);
        switch (call) {
            case "v1/getVersion":
                return r(1, "获取成功", obj("version", data.get("version")));
            case "v1/getPlatformInformation": {
                JsonObject info = find("platform_information", "platform_information_id", q("platform_information_id"));
                return info == null ? r(0, "信息不存在", null) : r(1, "获取成功", obj("title", s(info, "title"), "content", s(info, "content")));
            }
            case "sendSms": {
                String type = q("type"), err = phoneError(phone);
                if (err == null && !Arrays.asList("1", "2", "3", "5").contains(type)) err = "验证码类型错误";
                if (err == null && type.equals("1") && user != null) err = "该手机号已注册";
                if (err == null && (type.equals("2") || type.equals("3")) && user == null) err = "该手机号未注册";
                if (err != null) return r(0, err, null);
                String code = String.format("%06d", random.nextInt(1000000));
                sms.put(phone + "/" + type, code);
                lastSms.put(phone, code);
                log("SMS to " + phone + ": " + code + " (type " + type + ")");
                return r(1, "验证码已发送", null);
            }
            case "v1/Login/login": {
                if (q("type").equals("3")) {
                    if (q("code").isEmpty()) return r(0, "微信授权失败", null);
                    String openId = "wx" + Md5Utils.md5(q("code")).substring(0, 16);   // one WeChat account per auth code here
                    JsonObject bound = find("users", "open_id", openId);
                    if (bound != null) return login(bound, key, "登录成功");
                    openIds.add(openId);
                    return r(3, "请先绑定手机号", obj("open_id", openId));
                }
                String err = phoneError(phone);
                if (err == null && user == null) err = "该手机号未注册";
                if (err == null && q("type").equals("1")) err = q("password").isEmpty() ? "请输入密码" : q("password").equals(s(user, "password")) ? null : "密码错误";
                else if (err == null && q("type").equals("2")) err = checkCode(phone, "2");
                else if (err == null) err = "登录方式错误";
                return err != null ? r(0, err, null) : login(user, key, "登录成功");
            }
            case "v1/register": {
                String err = phoneError(phone);
                if (err == null && user != null) err = "该手机号已注册";
                if (err == null) err = passwordError();
                if (err == null) err = checkCode(phone, "1");
                if (err != null) return r(0, err, null);
                return login(newUser(phone, q("password")), key, "注册成功");
            }
            case "v1/ForgetPassword/forgetPassword": {
                String err = phoneError(phone);
                if (err == null && user == null) err = "该手机号未注册";
                if (err == null) err = passwordError();
                if (err == null) err = checkCode(phone, "3");
                if (err != null) return r(0, err, null);
                user.addProperty("password", q("password"));
                return r(1, "密码修改成功", null);
            }
            case "v1/bindLogin": {
                String err = phoneError(phone);
                if (err == null && !openIds.contains(q("open_id"))) err = "微信授权已失效，请重新登录";
                if (err == null) err = checkCode(phone, "5");
                if (err != null) return r(0, err, null);
                if (user == null) user = newUser(phone, "");
                user.addProperty("open_id", q("open_id"));
                openIds.remove(q("open_id"));
                return login(user, key, "绑定成功");
            }
            case "setUserClient": {
                JsonObject u = find("users", "user_id", q("user_id"));
                if (u == null) return r(0, "用户不存在", null);
                if (!ws.clients.containsKey(q("fd"))) return r(0, "连接不存在", null);
                ws.users.put(q("fd"), u.get("user_id").getAsInt());
                return r(1, "长连接绑定成功", null);
            }
            case "v1/logout":
                return tokens.remove(q("token")) == null ? r(2, "登录已过期，请重新登录", null) : r(1, "退出成功", null);
        }
        Integer me = tokens.get(q("token"));
        if (me == null) return r(2, "登录已过期，请重新登录", null);
        switch (call) {
            case "getWssLink":
                return r(1, "获取成功", obj("wss_link", wssLink()));
            case "v1/User/getUserInfo": {
                JsonObject u = find("users", "user_id", "" + me);
                return r(1, "获取成功", obj("user_id", me, "nickName", s(u, "nickName"), "avatarUrl", s(u, "avatarUrl"), "phone", s(u, "phone")));
            }
            case "v1/User/setPushToken":
                if (q("push_token").isEmpty()) return r(0, "push_token 不能为空", null);
                pushTokens.put(me, q("push_token"));
                return r(1, "设置成功", null);
            case "v1/Article/getArticleCategoryList":
                return r(1, "获取成功", arr("categories"));
            case "v1/Index/getIndex":
                return r(1, "获取成功", data.get("index"));
            case "v1/StoreAccess/getStoreAccessList":
                return r(1, "获取成功", arr("store_access"));
            case "v1/getBasicSettingList":
                return r(1, "获取成功", arr("basic_settings"));
            case "v1/Article/getArticleList": {
                JsonObject cat = find("categories", "category_id", q("category_id"));
                if (cat == null) return r(0, "分类不存在", null);
                List<JsonElement> list = new ArrayList<>();
                for (JsonElement e : arr("articles")) {
                    JsonObject a = e.getAsJsonObject();
                    if (s(a, "category_id").equals(q("category_id"))) list.add(obj("article_id", a.get("article_id"), "article_title", a.get("article_title"),
                            "show_views", a.get("show_views"), "category_name", s(cat, "name"), "create_time", a.get("create_time")));
                }
                return paged(list);
            }
            case "v1/Article/getArticleDetail": {
                JsonObject a = find("articles", "article_id", q("article_id"));
                if (a == null) return r(0, "文章不存在", null);
                a.addProperty("show_views", a.get("show_views").getAsInt() + 1);
                return r(1, "获取成功", obj("article_id", a.get("article_id"), "article_title", a.get("article_title"), "article_content", a.get("article_content"),
                        "create_time", a.get("create_time"), "show_views", a.get("show_views"),
                        "is_give", gives.contains(me + "/" + q("article_id")), "is_collection", collections.contains(me + "/" + q("article_id"))));
            }
            case "v1/Article/articleGive":
            case "v1/Article/articleCollection": {
                if (find("articles", "article_id", q("article_id")) == null) return r(0, "文章不存在", null);
                boolean give = call.endsWith("Give");
                Set<String> set = give ? gives : collections;
                boolean on = set.add(me + "/" + q("article_id")) || !set.remove(me + "/" + q("article_id"));
                return r(1, (on ? "" : "已取消") + (give ? "点赞" : "收藏") + (on ? "成功" : ""), obj(give ? "is_give" : "is_collection", on));
            }
            case "v1/message_api_type/getList": {
                List<JsonElement> rows = new ArrayList<>();
                for (JsonElement e : arr("message_types")) {
                    JsonObject t = e.getAsJsonObject();
                    List<JsonObject> items = items(t, me);
                    int unread = 0;
                    for (JsonObject it : items) unread += it.get("no_read").getAsInt();
                    JsonObject last = items.isEmpty() ? new JsonObject() : items.get(0);
                    rows.add(obj("message_api_type_id", t.get("id"), "name", t.get("name"), "type", t.get("type"), "file", obj("file_path", t.get("file_path")),
                            "desc", s(last, "msg"), "create_time", s(last, "create_time"), "no_read", unread, "app_push_id", s(last, "app_push_id")));
                }
                return paged(rows);
            }
            case "v1/message_api_type/getMessageListById": {
                JsonObject t = find("message_types", "id", q("message_api_type_id"));
                return t == null ? r(0, "消息类型不存在", null) : paged(new ArrayList<>(items(t, me)));
            }
            case "v1/message_api_type/getAppPushDetailById":
            case "v1/Message/getMessageDetail": {
                String id = call.endsWith("ById") ? q("app_push_id") : q("message_id");
                JsonObject m = find("app_pushes", "id", id);
                if (m == null) return r(0, "消息不存在", null);
                readPushes.add(me + "/" + id);
                return r(1, "获取成功", call.endsWith("ById")
                        ? obj("article_title", m.get("title"), "article_content", m.get("content"), "create_time", m.get("create_time"), "is_give", false, "is_collection", false)
                        : obj("file_path", m.get("file_path"), "title", m.get("title"), "desc", m.get("desc"), "create_time", m.get("create_time")));
            }
            case "v1/Feedback/addFeedback":
                if (q("message").trim().isEmpty()) return r(0, "请输入反馈内容", null);
                log("feedback from user " + me + ": " + q("message"));
                return r(1, "反馈成功，感谢您的建议", null);
            case "v1/Chat/getChatList": {
                if (find("users", "user_id", q("be_user_id")) == null) return r(0, "用户不存在", null);
                List<JsonElement> list = new ArrayList<>();
                for (int k = chats.size() - 1; k >= 0; k--) {
                    JsonObject m = chats.get(k);
                    int from = m.get("user_id").getAsInt(), to = m.get("be_user_id").getAsInt(), other = Integer.parseInt(q("be_user_id"));
                    if (from == me && to == other || from == other && to == me) {
                        list.add(chatJson(m, me));
                        if (to == me) m.addProperty("read", true);
                    }
                }
                JsonObject r = paged(list);
                if (r.has("data")) {
                    JsonArray oldestFirst = new JsonArray();
                    JsonArray page = r.getAsJsonArray("data");
                    for (int k = page.size() - 1; k >= 0; k--) oldestFirst.add(page.get(k));
                    r.add("data", oldestFirst);
                }
                return r;
            }
            case "v1/Chat/sendMessage": {
                JsonObject to = find("users", "user_id", q("be_user_id"));
                if (to == null) return r(0, "用户不存在", null);
                if (q("msg").trim().isEmpty()) return r(0, "消息不能为空", null);
                JsonObject m = addChat(obj("user_id", me, "be_user_id", to.get("user_id"), "msg", q("msg"), "create_time", now()));
                ws.send(to.get("user_id").getAsInt(), chatJson(m, to.get("user_id").getAsInt()));
                return r(1, "发送成功", chatJson(m, me));
            }
            case "getQiuNiuToken": {
                JsonObject qn = data.getAsJsonObject("qiniu");
                String policy = b64(obj("scope", s(qn, "bucket"), "deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(UTF_8));
                return r(1, "获取成功", obj("token", s(qn, "ak") + ":" + hmac(policy) + ":" + policy));
            }
            case "uploadPath": {
                byte[] file = uploads.get(q("key"));
                if (file == null) return r(0, "文件不存在", null);
                if (!etag(file).equals(q("hash"))) return r(0, "文件校验失败", null);
                return r(1, "上传成功", obj("file_id", seq.incrementAndGet(), "file_name", q("key"), "file_path", base + "uploads/" + q("key"),
                        "file_size", file.length, "file_type", q("file_type"), "extension", q("extension")));
            }
        }
        return r(0, "接口不存在", null);
    }

    private JsonObject login(JsonObject user, JsonObject key, String msg) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("user_id").getAsInt());
        return r(1, msg, obj("token", token, "user_id", user.get("user_id"), "wxapp_id", s(key, "wxapp_id")));
    }

    private JsonObject newUser(String phone, String password) {
        int id = 0;
        for (JsonElement e : arr("users")) id = Math.max(id, e.getAsJsonObject().get("user_id").getAsInt());
        JsonObject u = obj("user_id", id + 1, "phone", phone, "password", password, "nickName", "用户" + phone.substring(7),
                "avatarUrl", base + "static/img/avatar" + (id + 1) + ".png");
        arr("users").add(u);
        return u;
    }

    private String phoneError(String phone) {
        return phone.isEmpty() ? "请输入手机号" : phone.matches("1\\d{10}") ? null : "手机号格式不正确";
    }

    private String passwordError() {
        return q("password").length() < 6 ? "密码不能少于6位" : null;
    }

    /** Checks and uses up the SMS code of this phone and type. */
    private String checkCode(String phone, String type) {
        if (q("code").isEmpty()) return "请输入验证码";
        if (!q("code").equals(sms.get(phone + "/" + type))) return "验证码错误";
        sms.remove(phone + "/" + type);
        return null;
    }

    /** The rows of one message type for this user, newest first: conversations (type 0) or app pushes. */
    private List<JsonObject> items(JsonObject type, int me) {
        List<JsonObject> rows = new ArrayList<>();
        if (type.get("type").getAsInt() != 0) {
            for (JsonElement e : arr("app_pushes")) {
                JsonObject p = e.getAsJsonObject();
                if (s(p, "type_id").equals(s(type, "id"))) rows.add(obj("user_id", 0, "app_push_id", s(p, "id"), "image", p.get("file_path"), "name", p.get("title"),
                        "msg", p.get("desc"), "create_time", p.get("create_time"), "no_read", readPushes.contains(me + "/" + s(p, "id")) ? 0 : 1));
            }
            rows.sort((a, b) -> s(b, "create_time").compareTo(s(a, "create_time")));
            return rows;
        }
        Map<Integer, JsonObject> byUser = new LinkedHashMap<>();
        for (int k = chats.size() - 1; k >= 0; k--) {
            JsonObject m = chats.get(k);
            int from = m.get("user_id").getAsInt(), to = m.get("be_user_id").getAsInt(), other = from == me ? to : from;
            if (from != me && to != me) continue;
            if (!byUser.containsKey(other)) byUser.put(other, conversation(other, s(m, "msg"), s(m, "create_time")));
            if (to == me && !m.get("read").getAsBoolean()) byUser.get(other).addProperty("no_read", byUser.get(other).get("no_read").getAsInt() + 1);
        }
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            int id = u.get("user_id").getAsInt();
            if (u.has("service") && id != me && !byUser.containsKey(id)) byUser.put(id, conversation(id, "", ""));
        }
        rows.addAll(byUser.values());
        return rows;
    }

    private JsonObject conversation(int userId, String msg, String time) {
        JsonObject u = find("users", "user_id", "" + userId);
        return obj("user_id", userId, "image", s(u, "avatarUrl"), "name", s(u, "nickName"), "msg", msg, "create_time", time, "no_read", 0);
    }

    private JsonObject addChat(JsonObject m) {
        m.addProperty("id", seq.incrementAndGet());
        if (!m.has("read")) m.addProperty("read", false);
        chats.add(m);
        return m;
    }

    private static JsonObject chatJson(JsonObject m, int viewer) {
        return obj("id", s(m, "id"), "type", "chat", "user_id", s(m, "user_id"), "be_user_id", s(m, "be_user_id"), "msg", s(m, "msg"),
                "create_time", s(m, "create_time"), "send_type", m.get("user_id").getAsInt() == viewer ? 1 : 2);
    }

    private JsonObject paged(List<JsonElement> all) {
        int page, size;
        try {
            page = Integer.parseInt(q("page"));
            size = Integer.parseInt(q("pageSize"));
        } catch (NumberFormatException e) {
            return r(0, "分页参数错误", null);
        }
        if (page < 1 || size < 1) return r(0, "分页参数错误", null);
        JsonArray out = new JsonArray();
        for (long k = (long) (page - 1) * size; k < Math.min(all.size(), (long) page * size); k++) out.add(all.get((int) k));
        return r(1, "获取成功", out);
    }

    // ---- Qiniu (the SDK's region query and form upload) ----
    private synchronized JsonObject qiniuUpload(String contentType, byte[] body) throws Exception {
        Map<String, String> fields = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (b.find()) {
            for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (n.find()) fields.put(n.group(1), part.substring(h + 4, Math.max(h + 4, part.length() - 2)));
            }
        }
        String[] token = fields.getOrDefault("token", "").split(":");
        JsonObject qn = data.getAsJsonObject("qiniu");
        // Only the access key, the HMAC and the deadline are checked, so the policy's scope is not
        // matched against the key, while Qiniu refuses an upload outside the token's scope.
        if (token.length != 3 || !token[0].equals(s(qn, "ak")) || !token[1].equals(hmac(token[2]))) return obj("error", "bad token");
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token[2]), UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) return obj("error", "expired token");
        if (!fields.containsKey("file")) return obj("error", "file is empty");
        byte[] file = fields.get("file").getBytes(ISO_8859_1);
        String key = new String(fields.getOrDefault("key", etag(file)).getBytes(ISO_8859_1), UTF_8);
        uploads.put(key, file);
        return obj("hash", etag(file), "key", key);
    }

    private synchronized byte[] upload(String key) {
        return uploads.get(key);
    }

    private String hmac(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(s(data.getAsJsonObject("qiniu"), "sk").getBytes(UTF_8), "HmacSHA1"));
        return b64(mac.doFinal(s.getBytes(UTF_8)));
    }

    /** Qiniu's etag: url-safe base64 of 0x16 + sha1 (one 4 MB block) or 0x96 + sha1 of the blocks' sha1s. */
    private static String etag(byte[] file) throws Exception {
        ByteArrayOutputStream sums = new ByteArrayOutputStream();
        int block = 1 << 22, n = Math.max(1, (file.length + block - 1) / block);
        for (int k = 0; k < n; k++) sums.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(file, k * block, Math.min(file.length, (k + 1) * block))));
        byte[] s = n == 1 ? sums.toByteArray() : MessageDigest.getInstance("SHA-1").digest(sums.toByteArray());
        ByteBuffer out = ByteBuffer.allocate(21).put((byte) (n == 1 ? 0x16 : 0x96)).put(s);
        return b64(out.array());
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    // ---- signature (as HttpAuthToken.setAuthToken builds it) ----
    private static boolean signed(String args, String postData, Headers h) {
        if (!sign(args).equals(postData)) return false;
        long ts;
        try {
            ts = Long.parseLong(h.getFirst("timestamp"));
        } catch (NumberFormatException e) {
            return false;
        }
        // the header's timestamp is taken a moment after the one that was signed
        for (long t = ts; t >= ts - 5; t--) {
            String[] head = {"apptype=" + h.getFirst("apptype"), "timestamp=" + String.format("%010d", t), "postData=" + postData};
            if (sign(Utils.sort(head)).equals(h.getFirst("authtoken"))) return true;
        }
        return false;
    }

    private static String sign(String s) {
        byte[] enc = Aes.encrypt(s.getBytes(UTF_8), AES_KEY);
        return enc == null ? "" : Md5Utils.md5(Base64.getEncoder().encodeToString(enc));
    }

    private static String aesKey() {
        try {
            Field f = Aes.class.getDeclaredField("password");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** k=v&k=v as Utils.sort joins them, unescaped: a piece without a key of its own, or out of the sorted order, belongs to the value before it. */
    private static Map<String, String> params(String args) {
        Map<String, String> p = new HashMap<>();
        String last = null, arg = "";
        for (String part : args.split("&", -1)) {
            int e = part.indexOf('=');
            if (e > 0 && part.substring(0, e).matches("\\w+") && part.compareTo(arg) >= 0) p.put(last = part.substring(0, e), part.substring(e + 1));
            else if (last != null) p.put(last, p.get(last) + "&" + part);
            arg = last == null ? "" : last + "=" + p.get(last);
        }
        return p;
    }

    private String q(String k) {
        return q.getOrDefault(k, "");
    }

    // ---- content ----
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Half a second of a tone (8 kHz, 16-bit mono WAV). */
    private static byte[] wav(String name) {
        int rate = 8000, n = rate / 2;
        double f = 300 + Math.abs(name.hashCode() % 500);
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16).put("data".getBytes(ISO_8859_1)).putInt(2 * n);
        for (int k = 0; k < n; k++) b.putShort((short) (Math.sin(2 * Math.PI * f * k / rate) * 8000));
        return b.array();
    }

    private JsonArray arr(String k) {
        return data.getAsJsonArray(k);
    }

    private JsonObject find(String array, String field, String value) {
        for (JsonElement e : arr(array)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && s(o, field).equals(value)) return o;
        }
        return null;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[k], (Boolean) v);
            else o.addProperty((String) kv[k], String.valueOf(v));
        }
        return o;
    }

    private static JsonObject r(int code, String msg, JsonElement data) {
        JsonObject o = obj("code", code, "msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    /** JSON with every non-ASCII character escaped, so the app's default-charset decoding can't garble it. */
    private static byte[] json(JsonElement e) {
        StringBuilder sb = new StringBuilder();
        for (char c : e.toString().toCharArray()) sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return sb.toString().getBytes(UTF_8);
    }

    private static String abbrev(JsonElement e) {
        String s = e.toString();
        return s.length() > 160 ? s.substring(0, 160) + "…" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void log(String s) {
        System.out.println("[stub-server] " + s);
    }

    /** The long link: first message {"client_id": id}; setUserClient binds an id to a user. */
    private class LongLink extends WebSocketServer {
        final Map<String, WebSocket> clients = new ConcurrentHashMap<>();
        final Map<String, Integer> users = new ConcurrentHashMap<>();
        final CountDownLatch started = new CountDownLatch(1);
        final AtomicInteger ids = new AtomicInteger();

        LongLink(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
            setReuseAddr(true);
        }

        int send(int userId, JsonObject message) {
            int n = 0;
            for (Map.Entry<String, Integer> e : users.entrySet()) {
                WebSocket c = clients.get(e.getKey());
                if (e.getValue() == userId && c != null && c.isOpen()) {
                    c.send(new String(json(message), UTF_8));
                    n++;
                }
            }
            log("long link to user " + userId + " (" + n + " client(s)): " + message);
            return n;
        }

        @Override
        public void onOpen(WebSocket c, ClientHandshake handshake) {
            String id = String.valueOf(ids.incrementAndGet());
            c.setAttachment(id);
            clients.put(id, c);
            c.send(obj("client_id", id).toString());
            log("long link " + id + " opened");
        }

        @Override
        public void onClose(WebSocket c, int code, String reason, boolean remote) {
            String id = c.getAttachment();
            if (id != null) { clients.remove(id); users.remove(id); }
            log("long link " + id + " closed: " + code + " " + reason);
        }

        @Override
        public void onMessage(WebSocket c, String message) {
            log("long link " + c.getAttachment() + " sent " + message);
        }

        @Override
        public void onError(WebSocket c, Exception e) {
            log("long link error: " + e);
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
