// Stand-in replacement of the app's server, used by the tests and the start command. It answers the
// endpoints of api/ApiService on 127.0.0.1 from in-memory data, in the app's envelope
// {"success","responseCode","responseMsg","result"} (and {"code","data","message"} under /api/rfid/).
//
// Session: login answers a User with a token; every other request sends it as the HTTP header
// "token: <value>". Without a valid token the answer is success:false, responseCode "401".
//
// Java API: start(port) (0 = a free port), port(), baseUrl(), stop(), lastSmsCode(phone),
// store(id) / storeOfUser(phone) (test code marks a store as paid with Store.setPaidUntil),
// setPayAccount(...), registerAppVersion(...), withdrawAppVersion(...), serveApk(name), answering(), setClock(...). main(args) starts it and prints the base URL.
package jxcserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class JxcServer {
    /** Name of the HTTP header that carries the session token. */
    public static final String TOKEN_HEADER = "token";

    static final int OPEN = 1;   // no session needed
    static final int RFID = 2;   // RFID host envelope {code,data,message}
    static final int WRITE = 4;  // changes business data: refused once the store's service expired
    static final int NOSTORE = 8; // a session is needed, but no store yet (registration steps)

    interface Handler {
        Object handle(Req r, Store s);
    }

    /** A successful result with its own responseMsg (e.g. the stock-lock check's explanation). */
    static final class Msg {
        final Object result;
        final String msg;

        Msg(Object result, String msg) {
            this.result = result;
            this.msg = msg;
        }
    }

    private static final class Route {
        final String method;
        final String[] segs;
        final int flags;
        final Handler h;

        Route(String method, String template, int flags, Handler h) {
            this.method = method;
            this.segs = split(template);
            this.flags = flags;
            this.h = h;
        }

        Map<String, String> match(String m, String[] path) {
            if (!method.equals(m) || path.length != segs.length) return null;
            Map<String, String> params = new java.util.LinkedHashMap<>();
            for (int i = 0; i < segs.length; i++) {
                if (segs[i].startsWith("{")) params.put(segs[i].substring(1, segs[i].length() - 1), path[i]);
                else if (!segs[i].equals(path[i])) return null;
            }
            return params;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Db db = new Db();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger answering = new java.util.concurrent.atomic.AtomicInteger();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private JxcServer(int port) throws IOException {
        AuthApi.register(this);
        GoodsApi.register(this);
        StockApi.register(this);
        OrderApi.register(this);
        SalesApi.register(this);
        VipApi.register(this);
        SupplierApi.register(this);
        PrintApi.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "jxcserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    // ------------------------------------------------------------------ public API

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static JxcServer start(int port) {
        try {
            return new JxcServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("jxcserver could not start on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code the server generated for the phone, or null. */
    public String lastSmsCode(String phone) {
        return db.lastSms.get(phone);
    }

    /** A store by id, or null. */
    public Store store(String storeId) {
        return db.stores.get(storeId);
    }

    /** The store the user with this phone works in, or null. */
    public Store storeOfUser(String phone) {
        Db.User u = db.usersByPhone.get(phone);
        return u == null ? null : db.storeOf(u);
    }

    /**
     * Test-only: adds a clerk (seller / cashier) with a password login to a store; answers the user id.
     */
    public String addStaff(String storeId, String phone, String userName, String password) {
        synchronized (db) {
            Store st = db.stores.get(storeId);
            if (st == null) throw new IllegalArgumentException("no store " + storeId);
            if (db.usersByPhone.containsKey(phone)) throw new IllegalArgumentException("phone in use " + phone);
            Db.User u = db.newUser(phone, password);
            u.userName = userName;
            u.storeId = st.id;
            u.tenantId = st.tenantId;
            u.tenantName = st.tenantName;
            u.roleName = "店员";
            u.userType = "2";
            return u.id;
        }
    }

    /**
     * Test-only: sets a store's pay accounts of a pay type (2 银行卡, 3 支付宝, 4 微信) as the app's site would: the
     * collection card number (payAccount) and QR picture (picUlr, the picture then served under files/); null keeps a value.
     */
    public void setPayAccount(String storeId, int payType, String payAccount, byte[] qrPicture) {
        Store st = db.stores.get(storeId);
        synchronized (st) {
            for (JsonObject p : st.payInfos) {
                if (J.i(p, "payType") != payType) continue;
                if (payAccount != null) J.put(p, "payAccount", payAccount);
                if (qrPicture != null) {
                    files.put("qr-" + J.s(p, "id") + ".png", qrPicture);
                    J.put(p, "picUlr", baseUrl() + "files/qr-" + J.s(p, "id") + ".png");
                }
            }
        }
    }

    /** The trial store of the experience account. */
    public Store demoStore() {
        return storeOfUser(Db.DEMO_PHONE);
    }

    /** Registers a released app version; checkAppUpdateVersion offers it to older clients. */
    public void registerAppVersion(String deviceType, String versionNum, boolean force, String apkPath, String notes) {
        db.appVersions.add(J.o("id", db.nextId(), "deviceType", deviceType, "versionNum", versionNum,
                "isForce", force ? 1 : 0, "isTips", 1, "apkPath", apkPath, "context", notes,
                "createTime", db.now(), "commonStatus", 1, "isDel", 0));
    }

    /** Withdraws the released versions numbered versionNum: checkAppUpdateVersion no longer offers them. */
    public void withdrawAppVersion(String versionNum) {
        db.appVersions.removeIf(v -> versionNum.equals(J.s(v, "versionNum")));
    }

    /** Serves an update package under files/NAME (a zip holding the app's manifest); answers its URL (an update's apkPath). */
    public String serveApk(String name) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.melbebex.android.jxc\"/>".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        files.put(name, bytes.toByteArray());
        return baseUrl() + "files/" + name;
    }

    /** The requests being answered now (tests wait for 0 before acting on a screen). */
    public int answering() {
        return answering.get();
    }

    /** Test-only: the clock that dates, expiry and trial periods use. */
    public void setClock(Clock clock) {
        db.clock = clock;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        JxcServer s = start(port);
        System.out.println("[jxcserver] listening on " + s.baseUrl());
    }

    // ------------------------------------------------------------------ routing

    void route(String method, String template, int flags, Handler h) {
        routes.add(new Route(method, template, flags, h));
    }

    private static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        if (p.isEmpty()) return new String[0];
        String[] s = p.split("/", -1);
        for (int i = 0; i < s.length; i++) s[i] = URLDecoder.decode(s[i], StandardCharsets.UTF_8);
        return s;
    }

    private void serve(HttpExchange ex) throws IOException {
        boolean rfid = ex.getRequestURI().getRawPath().startsWith("/api/rfid/");
        answering.incrementAndGet();
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String rawPath = ex.getRequestURI().getRawPath();
            String filePath = rawPath.replaceFirst("^/+(img/+)?files/", "/files/"); // the app asks for pictures under its image host's //img
            if (method.equals("GET") && filePath.startsWith("/files/")) {
                byte[] f = files.get(filePath.substring(7));
                if (f == null) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", f);
                }
                return;
            }
            String[] segs = split(rawPath);
            Route route = null;
            Map<String, String> params = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                Map<String, String> m = r.match(method, segs);
                // a literal segment beats a {param} (PUT /v2/member/updatePersonalAttributeValue vs /v2/member/{memberId})
                if (m != null && (route == null || m.size() < params.size())) {
                    route = r;
                    params = m;
                }
                if (r.match(r.method, segs) != null) pathKnown = true;
            }
            if (route == null) {
                reply(ex, rfid, pathKnown ? 405 : 404, false, pathKnown ? "405" : "404",
                        (pathKnown ? "不支持的请求方法: " : "接口不存在: ") + method + " " + rawPath, null);
                return;
            }
            byte[] body = Req.readAll(ex.getRequestBody());
            Req req = new Req(method, rawPath, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body,
                    ex.getRequestHeaders().getFirst(TOKEN_HEADER));
            req.pathParams.putAll(params);
            Object result = dispatch(route, req);
            if (result instanceof Msg) {
                reply(ex, rfid, 200, true, "200", ((Msg) result).msg, ((Msg) result).result);
            } else {
                reply(ex, rfid, 200, true, "200", "操作成功", result);
            }
        } catch (ApiError e) {
            reply(ex, rfid, 200, false, e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, rfid, 500, false, "500", "服务器内部错误: " + e, null);
        } finally {
            ex.close();
            answering.decrementAndGet();
        }
    }

    private Object dispatch(Route route, Req req) {
        if ((route.flags & OPEN) != 0 || (route.flags & RFID) != 0) {
            synchronized (db) {
                return route.h.handle(req, null);
            }
        }
        Db.Session session = req.token == null ? null : db.sessions.get(req.token.trim());
        if (session == null) throw new ApiError("401", "登录已过期，请重新登录");
        req.session = session;
        Store store = db.storeOf(session.user);
        if (store == null) {
            if ((route.flags & NOSTORE) == 0) throw new ApiError("403", "请先创建店铺");
            synchronized (db) {
                return route.h.handle(req, null);
            }
        }
        if ((route.flags & WRITE) != 0 && store.isExpired()) {
            throw new ApiError("402", "店铺服务已到期，请续费后使用");
        }
        synchronized (store) {
            return route.h.handle(req, store);
        }
    }

    private static void reply(HttpExchange ex, boolean rfid, int status, boolean ok, String code, String msg,
                              Object result) throws IOException {
        JsonObject env = new JsonObject();
        JsonElement res = J.el(result);
        if (rfid) {
            env.addProperty("code", ok ? "0" : code);
            env.add("data", res);
            env.addProperty("message", msg);
        } else {
            env.addProperty("success", ok);
            env.addProperty("responseCode", code);
            env.addProperty("responseMsg", msg);
            env.add("result", res);
        }
        send(ex, status, "application/json; charset=utf-8",
                new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    /** Keeps an uploaded file and answers the path it is served at (the app puts its image host in front). */
    String saveFile(Req.Part p) {
        String id = db.nextId() + "-" + (p.filename == null ? "file" : p.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(id, p.data);
        return "/files/" + id;
    }
}
