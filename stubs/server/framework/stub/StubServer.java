/*
 * Stub backend: one small server on this machine that stands in for every server the app's code names (its own API
 * and download hosts, the team-data, login-check and ticket-check hosts, Facebook Graph, Vimeo, Instagram and
 * Twitter). The JVM maps those host names to 127.0.0.1 (-Djdk.net.hosts.file) and trusts the certificate
 * the build makes (-Djavax.net.ssl.trustStore; see pom.xml, execution stub-server-tls), so the app's code reaches it
 * unchanged. It listens HTTPS on 443 and 9080 and HTTP on 80 and answers by Host header and path: first the route
 * table below (handlers in Backend and ThirdParty), then the static files under data/www/<host>/ (or the state's
 * www/<host>/), else 404. Content comes from stubs/server/data (-Dstub.data); what clients send is recorded
 * under target/stub-server (-Dstub.state). Plain JDK com.sun.net.httpserver and Gson.
 *
 * In a test: StubServer.start(); standalone: java -cp <test classpath> framework.stub.StubServer (as root, from the
 * project directory).
 */
package framework.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    static final String API = "api\\.appservice\\.example";
    static final String DOWNLOAD = "apps\\.appservice\\.example";

    static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/server/data"));
    static final Path STATE = Paths.get(System.getProperty("stub.state", "target/stub-server"));
    static final Path TLS = Paths.get(System.getProperty("stub.tls", "target/stub-tls"));
    static final String TLS_PASSWORD = System.getProperty("stub.tls.password",
            System.getProperty("javax.net.ssl.trustStorePassword", "stubserver"));
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final List<Route> ROUTES = Arrays.asList(
            route("POST", API, "/v2/client/register/", Backend::register),
            route("PUT", API, "/v2/client/hello/", Backend::hello),
            route("PUT", API, "/v2/client/userauth/", Backend::userAuth),
            route("PUT", API, "/v2/client/token/", Backend::token),
            route("PUT", API, "/v2/client/alldata/", Backend::allData),
            route("GET", API, "/v2/client/notifications/", Backend::notifications),
            route("POST", API, "/v2/moments/prepare/", Backend::prepare),
            route("PUT", API, "/v2/moments/upload/([^/]+)/(picture|thumbnail)\\.jpg", Backend::upload),
            route("GET", API, "/v2/moments/upload/([^/]+)/(picture|thumbnail)\\.jpg", Backend::uploaded),
            route("POST", API, "/v2/moments/commit/", Backend::commit),
            route("PUT", API, "/v2/mvpvote/([^/]+)/([^/]+)/([^/]+)/", Backend::mvpVote),
            route("GET", API, "/v2/proxy/rss/([^/]+)", Backend::rssProxy),
            route("POST", DOWNLOAD, "/conference-dbsystel/qrscans-tracking\\.php", Backend::note),
            route("GET", DOWNLOAD, "/([^/]+)/vouchers/redeem\\.php", Backend::redeemVoucher),
            route("GET", "apihub\\.sams-server\\.de", "/[^/]+/get/([^/]+)", ThirdParty::team),
            route("GET", "www\\.teamstats\\.example", "/api/api-teamdetails\\.php", ThirdParty::team),
            route("POST", "login-one\\.example|login-two\\.example|first-app\\.example|second-app\\.example",
                    "/api/api-logincheck\\.php", ThirdParty::loginCheck),
            route("GET", "www\\.partner-a\\.example", "/api/api-ticketcheck\\.php", ThirdParty::ticketCheck),
            route("GET", "api\\.vimeo\\.com", "/videos/([^/]+)", ThirdParty::vimeoVideo),
            route("GET", "graph\\.facebook\\.com", "/([^/]+)/posts", ThirdParty::facebookPosts),
            route("GET", "graph\\.facebook\\.com", "/([^/]+)/picture", ThirdParty::facebookPicture),
            route("GET", "graph\\.facebook\\.com", "/([^/]+)", ThirdParty::facebookPage),
            route("GET", "www\\.instagram\\.com", "/([^/.]+)/?", ThirdParty::instagram),
            route("GET", "api\\.twitter\\.com", "/1\\.1/statuses/user_timeline\\.json", ThirdParty::twitterTimeline),
            route("GET", "api\\.twitter\\.com", "/1\\.1/search/tweets\\.json", ThirdParty::twitterSearch));

    private static boolean started;
    private static int boundPorts;

    private StubServer() {
    }

    /**
     * Starts the listeners once per class loader. A port that is already bound (by this server loaded through another
     * class loader, or by a standalone run) counts as served.
     */
    public static synchronized void start() {
        if (started) return;
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            Path keyFile = TLS.resolve("server.p12");
            if (!Files.exists(keyFile))
                throw new IllegalStateException(keyFile.toAbsolutePath() + " is missing: run mvn generate-test-resources");
            try (InputStream in = Files.newInputStream(keyFile)) {
                keys.load(in, TLS_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, TLS_PASSWORD.toCharArray());
            ssl.init(kmf.getKeyManagers(), null, null);
            for (int port : new int[]{443, 9080, 80}) {
                try {
                    HttpServer server = port == 80 ? HttpServer.create(new InetSocketAddress(port), 0)
                            : HttpsServer.create(new InetSocketAddress(port), 0);
                    if (server instanceof HttpsServer) ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(ssl));
                    server.createContext("/", StubServer::exchange);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stub-server-" + port);
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                    boundPorts++;
                } catch (BindException alreadyServed) {
                    // another instance answers on this port
                }
            }
            started = true;
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        if (boundPorts == 0) {
            System.out.println("stub server: ports 443, 9080 and 80 are already served by another process");
            return;
        }
        System.out.println("stub server: HTTPS on 443 and 9080, HTTP on 80; data " + DATA.toAbsolutePath());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private static void exchange(HttpExchange ex) {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            reply = dispatch(new Req(ex.getRequestMethod(), host == null ? "" : host, uri.getPath(), uri.getRawQuery(),
                    ex.getRequestHeaders(), readAll(ex.getRequestBody())));
        } catch (Exception e) {
            reply = Reply.error(500, e.toString());
        }
        try {
            ex.getResponseHeaders().putAll(reply.headers);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            boolean empty = reply.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
            if (!empty) try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    /** Answers one request: route table, then static files, else 404. Also used by the RSS proxy. */
    static Reply dispatch(Req req) throws Exception {
        for (Route route : ROUTES) {
            if (!route.method.equals(req.method) && !("HEAD".equals(req.method) && "GET".equals(route.method))) continue;
            if (!route.host.matcher(req.host).matches()) continue;
            Matcher m = route.path.matcher(req.path);
            if (!m.matches()) continue;
            req.match = m;
            return route.handler.handle(req);
        }
        if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
            Reply file = staticFile(req.host, req.path);
            if (file != null) return file;
        }
        return Reply.error(404, "no such resource: " + req.method + " " + req.host + req.path);
    }

    /** The file under data/www/<host>/, or under the state's www/<host>/ where content published while running lies. */
    private static Reply staticFile(String host, String path) throws IOException {
        for (Path base : new Path[]{DATA, STATE}) {
            Path root = base.resolve("www").resolve(host).normalize();
            Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(root) || !Files.exists(file)) continue;
            if (Files.isDirectory(file)) file = file.resolve("index.html");
            if (Files.isRegularFile(file)) return Reply.bytes(200, mimeType(file.getFileName().toString()), Files.readAllBytes(file));
        }
        return null;
    }

    static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "ics": return "text/calendar; charset=utf-8";
            case "rss": return "application/rss+xml; charset=utf-8";
            case "atom": return "application/atom+xml; charset=utf-8";
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "m3u8": return "application/vnd.apple.mpegurl";
            default: return "application/octet-stream";
        }
    }

    // ------------------------------------------------------------------ data and records

    /** A JSON data file under stubs/server/data, or null when it does not exist. */
    static JsonElement json(String relative) throws IOException {
        Path file = DATA.resolve(relative).normalize();
        if (!file.startsWith(DATA.normalize()) || !Files.isRegularFile(file)) return null;
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** Appends one JSON line to target/stub-server/<kind>.jsonl. */
    static synchronized void record(String kind, JsonObject entry) throws IOException {
        Files.createDirectories(STATE);
        Files.write(STATE.resolve(kind + ".jsonl"), (GSON.toJson(entry) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ request, reply, route

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern host;
        final Pattern path;
        final Handler handler;

        Route(String method, String host, String path, Handler handler) {
            this.method = method;
            this.host = Pattern.compile(host);
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static Route route(String method, String host, String path, Handler handler) {
        return new Route(method, host, path, handler);
    }

    static final class Req {
        final String method;
        final String host;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final Headers headers;
        final byte[] body;
        Matcher match;

        Req(String method, String host, String path, String rawQuery, Headers headers, byte[] body)
                throws UnsupportedEncodingException {
            this.method = method;
            this.host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            this.path = path == null || path.isEmpty() ? "/" : path.replaceAll("/{2,}", "/");
            this.headers = headers;
            this.body = body;
            if (rawQuery != null) for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String group(int i) {
            return match.group(i);
        }

        String query(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        String header(String name) {
            String v = headers == null ? null : headers.getFirst(name);
            return v == null ? "" : v;
        }

        /** The body as a JSON object (empty when there is none). */
        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, List<String>> headers = new LinkedHashMap<>();

        private Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JsonElement body) {
            return json(200, body);
        }

        static Reply bytes(int status, String type, byte[] body) {
            return new Reply(status, type, body);
        }

        static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("error", message);
            return json(status, o);
        }

        static Reply redirect(String location) {
            Reply r = new Reply(302, "text/plain; charset=utf-8", new byte[0]);
            r.headers.put("Location", new ArrayList<>(Arrays.asList(location)));
            return r;
        }
    }
}
