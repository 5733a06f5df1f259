// The API stand-in server: answers the app's HTTP API (base + module + "/" + action) from in-memory state
// seeded from stubs/api/seed.json. Plain Java (com.sun.net.httpserver), for the tests and the start command.
//
// Public API:
//   ApiServer.start()              starts http://127.0.0.1:80 and https://127.0.0.1:443 once per JVM and returns the server
//                                  (keystore: -Dapistub.keystore, default target/api-server.p12; seed: -Dapistub.seed,
//                                  default stubs/api/seed.json; -Dapistub.stepSeconds=N steps deliveries by time)
//   ApiServer.main(args)           starts and blocks (manual runs; deliveries step every 30 s unless set)
//   lastCode(mobile)               the last verification code "sent" to a mobile ([sms] lines on System.out)
//   table(name)                    copies of a table's rows: member, code, address, order, recharge, wallet_log, score_log,
//                                  ticket, ticket_log, barrel, barrel_log, binding, message, comment, feedback, invite,
//                                  and the seed's site, goods, courier, advert, category
//   member(mobile)                 a copy of one member row (null if none)
//   requests()                     the requests received so far (method, path, parameters)
//   setVersion(code, name, url, content)  the latest app version Other/version answers
//   advance(orderId)               steps a paid order's delivery: courier assigned, delivered (or shipped for special water)
//   reset()                        drops everything the requests made and reloads the seed
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {
    /** The loopback address to listen on (-Dapistub.address; the hosts file must map the API hosts to it). */
    private static final String ADDRESS = System.getProperty("apistub.address", "127.0.0.1");
    /** One received request: method, path and its parameters (an uploaded file shows as its file name). */
    public static final class Request {
        public final String method, path;
        public final Map<String, String> params;
        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        }
        @Override public String toString() { return method + " " + path + " " + params; }
    }

    private static final Class<?>[] HANDLERS = {Accounts.class, Shop.class, Orders.class};
    private static ApiServer instance;
    final Db db;
    /** The running server when this copy of the class was loaded by another class loader (a Robolectric sandbox). */
    private final Object real;

    private ApiServer(Db db, Object real) {
        this.db = db;
        this.real = real;
    }

    public static synchronized ApiServer start() {
        if (instance != null) return instance;
        // One server per JVM: a copy of this class in a sandbox class loader hands everything to the system class loader's copy.
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        if (ApiServer.class.getClassLoader() != sys) {
            try {
                Class<?> c = Class.forName(ApiServer.class.getName(), true, sys);
                if (c != ApiServer.class) return instance = new ApiServer(null, c.getMethod("start").invoke(null));
            } catch (ClassNotFoundException e) {
                // not on the system class path: this copy serves
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("API stand-in: cannot start", e.getCause() != null ? e.getCause() : e);
            }
        }
        ApiServer s = new ApiServer(new Db(System.getProperty("apistub.seed", "stubs/api/seed.json")), null);
        Object[] failure = new Object[1];
        // The listeners' dispatcher threads inherit daemon status from the thread that starts them.
        Thread t = new Thread(() -> {
            try {
                s.listen();
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "api-stand-in-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) throw new IllegalStateException("API stand-in: cannot listen on 127.0.0.1:80/443", (Exception) failure[0]);
        instance = s;
        return s;
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("apistub.stepSeconds") == null) System.setProperty("apistub.stepSeconds", "30");
        start();
        System.out.println("[api] listening on http://127.0.0.1:80 and https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private void listen() throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "api-stand-in");
            th.setDaemon(true);
            return th;
        });
        String ksPath = System.getProperty("apistub.keystore", "target/api-server.p12");
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ksPath)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
        } catch (java.io.IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(pool);
            server.start();
        }
    }

    // ---- public state access ----
    @SuppressWarnings("unchecked")
    private <T> T call(String name, Object... args) {
        try {
            for (Method m : real.getClass().getMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) return (T) m.invoke(real, args);
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }

    public String lastCode(String mobile) {
        if (real != null) return call("lastCode", mobile);
        synchronized (db) { return db.lastCodes.get(mobile); }
    }

    public List<Map<String, Object>> table(String name) {
        if (real != null) return call("table", name);
        synchronized (db) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : db.t(name)) out.add(new LinkedHashMap<>(r));
            return out;
        }
    }

    public Map<String, Object> member(String mobile) {
        if (real != null) return call("member", mobile);
        synchronized (db) {
            Map<String, Object> r = db.row("member", "mobile", mobile);
            return r == null ? null : new LinkedHashMap<>(r);
        }
    }

    @SuppressWarnings("unchecked")
    public List<Request> requests() {
        if (real == null) synchronized (db) { return new ArrayList<>(db.requests); }
        List<Request> out = new ArrayList<>();
        try {
            for (Object o : (List<Object>) call("requests")) {
                Class<?> c = o.getClass();
                out.add(new Request((String) c.getField("method").get(o), (String) c.getField("path").get(o), (Map<String, String>) c.getField("params").get(o)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public void setVersion(int code, String name, String url, String content) {
        if (real != null) call("setVersion", code, name, url, content);
        else synchronized (db) { db.seed.put("version", Db.m("version_code", code, "version_name", name, "url", url, "content", content)); }
    }

    public boolean advance(String orderId) {
        if (real != null) return call("advance", orderId);
        synchronized (db) { return Orders.advance(db, db.row("order", "order_id", orderId)); }
    }

    public void reset() {
        if (real != null) call("reset");
        else synchronized (db) { db.reset(); }
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            if (path.startsWith("/uploads/") || path.startsWith("/page/")) {
                byte[] b;
                synchronized (db) {
                    String name = path.substring(path.indexOf('/', 1) + 1);
                    Map<String, Object> pages = db.seedMap("pages");
                    b = path.startsWith("/uploads/") ? db.uploads.get(name)
                            : pages != null && pages.get(name) != null ? String.valueOf(pages.get(name)).getBytes(StandardCharsets.UTF_8) : null;
                }
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.startsWith("/page/") ? "text/html; charset=utf-8"
                        : java.util.Objects.requireNonNullElse(java.net.URLConnection.guessContentTypeFromName(path), "application/octet-stream"), b);
                return;
            }
            Req r = new Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), Req.readAll(ex.getRequestBody()));
            Map<String, Object> env = new LinkedHashMap<>();
            int status = 200;
            synchronized (db) {
                db.requests.add(new Request(r.method, path, r.params));
                Method m = find(r.module + "_" + r.action);
                try {
                    if (m == null) {
                        status = 404;
                        throw Db.fail("接口不存在：" + r.module + "/" + r.action);
                    }
                    Orders.tick(db);
                    Object data = m.invoke(null, db, r);
                    env.put("flag", "success");
                    env.put("message", r.message);
                    env.put("data", data == null ? "" : data);
                } catch (InvocationTargetException | Db.Fail e) {
                    Throwable c = e instanceof InvocationTargetException ? e.getCause() : e;
                    if (!(c instanceof Db.Fail)) throw c;
                    env.put("flag", "error");
                    env.put("message", c.getMessage());
                    env.put("data", ((Db.Fail) c).data);
                }
            }
            send(ex, status, "application/json; charset=utf-8", Json.write(env).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8", Json.write(Db.m("flag", "error", "message", "服务器错误：" + e, "data", "")).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private static Method find(String name) {
        for (Class<?> c : HANDLERS) {
            try {
                return c.getDeclaredMethod(name, Db.class, Req.class);
            } catch (NoSuchMethodException ignored) {
                // next handler class
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A small solid PNG whose colour follows the path, so different images look different. */
    private static byte[] png(String path) {
        int w = 48, hash = path.hashCode();
        byte[] px = {(byte) (96 + (hash & 0x7f)), (byte) (96 + (hash >> 7 & 0x7f)), (byte) (96 + (hash >> 14 & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) raw.writeBytes(px);
        }
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
