/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs, on the JDK's com.sun.net.httpserver. It answers the paths
 * of service/api/*ApiService.java with the app's own vo and entity classes as JSON.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalbera.isharent.vo.BasicResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend: an HttpServer on 127.0.0.1, a router of paths to {@link Handler}s and the
 * {@link Store}. Typical use in a test:
 * <pre>
 * BackendServer server = new BackendServer();
 * System.setProperty("isharent.api.endpoint", server.start());
 * ...
 * server.stop();
 * </pre>
 * Every answer has a BasicResponse-shaped body: code 200 on success (HTTP 200), or the code and
 * Chinese message ("error") of an {@link ApiError}, sent with that code as the HTTP status, so the
 * app's JSErrorHandler turns it into a JSClientException with the same code and message (which is
 * how ItemService sees a 404). Unknown paths get code 404.
 */
public class BackendServer {
    /** System property naming the seed file; default {@link #DEFAULT_SEED}, relative to the current dir. */
    public static final String SEED_PROPERTY = "isharent.backend.seed";
    public static final String DEFAULT_SEED = "stubs/backend/seed.json";
    /** System property with the port main() uses when no argument is given. */
    public static final String PORT_PROPERTY = "isharent.backend.port";

    /**
     * Handler groups, each a class in this package with a static register(BackendServer) method;
     * those not (yet) present are skipped.
     */
    private static final String[] HANDLER_GROUPS = {
            // be1
            "backend.UserHandlers", "backend.HomeHandlers", "backend.ItemHandlers",
            "backend.DiscussionHandlers", "backend.OtherHandlers",
            // be2
            "backend.ItemRequestHandlers", "backend.ReplyHandlers", "backend.OrderHandlers",
            "backend.NoticeHandlers", "backend.TimelineHandlers",
            "backend.DiscoveryListHandlers",
    };

    private final int requestedPort;
    private final String seedPath;
    private final Store store = new Store();
    private final Map<String, Handler> exact = new LinkedHashMap<String, Handler>();
    private final List<Object[]> patterns = new ArrayList<Object[]>();
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    /** A server on a free port with the default seed. */
    public BackendServer() {
        this(0);
    }

    public BackendServer(int port) {
        this(port, System.getProperty(SEED_PROPERTY, DEFAULT_SEED));
    }

    /** seedPath null means no seed. */
    public BackendServer(int port, String seedPath) {
        this.requestedPort = port;
        this.seedPath = seedPath;
    }

    public Store store() {
        return store;
    }

    /** http://127.0.0.1:port, without a trailing slash; null before start(). */
    public String baseUrl() {
        return baseUrl;
    }

    /**
     * Routes a path to a handler. Segments written {name} match any one segment and put it into
     * the params under that name, e.g. "/item/owner/{userId}/list.do".
     */
    public void register(String path, Handler handler) {
        if (path.contains("{")) {
            patterns.add(new Object[]{path.split("/"), handler});
        } else {
            exact.put(path, handler);
        }
    }

    /** Binds, loads the seed, registers the handler groups and starts serving; returns the base URL. */
    public synchronized String start() throws IOException {
        if (server != null) {
            return baseUrl;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        if (seedPath != null) {
            store.loadSeed(readSeed(seedPath), baseUrl);
        }
        for (String group : HANDLER_GROUPS) {
            try {
                Class<?> c = Class.forName(group);
                Method m = c.getMethod("register", BackendServer.class);
                m.invoke(null, this);
            } catch (ClassNotFoundException e) {
                // group not written: its paths answer 404
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register " + group, e);
            }
        }
        executor = Executors.newCachedThreadPool(r -> {
            java.lang.Thread t = new java.lang.Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        System.out.println("[backend] serving at " + baseUrl);
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static String readSeed(String path) throws IOException {
        File f = new File(path);
        if (f.isFile()) {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            throw new IOException("seed file not found: " + f.getAbsolutePath());
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    // ------------------------------------------------------------------ serving

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
            if (contentType != null && contentType.startsWith("multipart/")) {
                parseMultipart(body, contentType, params, files);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
            }
            Handler handler = exact.get(path);
            if (handler == null) {
                handler = match(path, params);
            }
            Object result;
            int status = 200;
            synchronized (store) {
                Long userId = params.get("access_token") == null ? null : store.tokens.get(params.get("access_token"));
                Req req = new Req(ex.getRequestMethod(), path, params, userId, store, baseUrl);
                req.files.putAll(files);
                for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                    if (!h.getValue().isEmpty()) {
                        req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
                    }
                }
                try {
                    if (handler == null) {
                        throw ApiError.notFound("接口不存在: " + path);
                    }
                    result = handler.handle(req);
                } catch (ApiError e) {
                    result = error(e.getCode(), e.getMessage());
                    status = e.getCode() >= 400 && e.getCode() <= 599 ? e.getCode() : 400;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    result = error(500, "服务器错误");
                    status = 500;
                }
            }
            if (result instanceof Handler.Raw) {
                Handler.Raw raw = (Handler.Raw) result;
                send(ex, raw.status, raw.contentType, raw.bytes);
            } else {
                send(ex, status, "application/json; charset=utf-8", toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static BasicResponse error(int code, String message) {
        BasicResponse r = new BasicResponse();
        r.setCode(code);
        r.setError(message);
        return r;
    }

    /** JSON of a handler result, with "code":200 when it carries no code (or code 0). */
    static String toJson(Object result) {
        if (result == null) {
            result = new BasicResponse();
        }
        JsonElement tree = Store.GSON.toJsonTree(result);
        if (tree.isJsonObject()) {
            JsonObject o = tree.getAsJsonObject();
            if (!o.has("code") || o.get("code").getAsInt() == 0) {
                o.addProperty("code", 200);
            }
        }
        return Store.GSON.toJson(tree);
    }

    private Handler match(String path, Map<String, String> params) {
        String[] segs = path.split("/");
        for (Object[] p : patterns) {
            String[] pat = (String[]) p[0];
            if (pat.length != segs.length) {
                continue;
            }
            Map<String, String> vars = new LinkedHashMap<String, String>();
            boolean ok = true;
            for (int i = 0; i < pat.length && ok; i++) {
                if (pat[i].startsWith("{") && pat[i].endsWith("}")) {
                    vars.put(pat[i].substring(1, pat[i].length() - 1), decode(segs[i]));
                } else {
                    ok = pat[i].equals(segs[i]);
                }
            }
            if (ok) {
                params.putAll(vars);
                return (Handler) p[1];
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** a=1&b=2 into params (later values win). */
    static void parseUrlEncoded(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(k, v);
        }
    }

    /** multipart/form-data: parts with a filename go to files, the others to params. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).trim();
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(headers, "name");
            if (name != null) {
                if (headerParam(headers, "filename") != null) {
                    files.put(name, data);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) {
                    String v = part.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Starts the backend on its own: port from the first argument, else the system property
     * isharent.backend.port, else 8080; prints the base URL and serves until killed.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty(PORT_PROPERTY, "8080"));
        BackendServer s = new BackendServer(port);
        String url = s.start();
        System.out.println(url);
        java.lang.Thread.currentThread().join();
    }
}
