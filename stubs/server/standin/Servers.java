/*
 * Stand-in servers for the app (no real backend or IPTV server can be had here): the app backend
 * (/appapi.php over HTTPS on 127.0.0.1:443, reached under its four placeholder host names through the
 * JVM's hosts file and trust store), the IPTV server (player_api.php and the stream paths over plain
 * HTTP on 127.0.0.1) and the files both hand out (placeholder images, the theme's fonts, the update
 * APK). State lives in memory, seeded from the JSON files in stubs/data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {

    /** One answer: status, content type and body. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, Object json) {
            return new Reply(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object json) {
            return json(200, json);
        }
    }

    /** The theme's fonts: copies of the machine's own (Debian's fonts-dejavu-core). */
    private static final File FONTS = new File("/usr/share/fonts/truetype/dejavu");

    public final Backend backend;
    public final Iptv iptv;
    private final HttpServer http;
    private final HttpsServer https;
    /** Base URL of the IPTV server and of the files, e.g. http://127.0.0.1:40123. */
    public final String filesBase;
    private final File apkDir;
    private volatile boolean stopped;

    private Servers(File dataDir, int httpPort, int httpsPort, File keyStore, String storePass, File apkDir) throws Exception {
        this.apkDir = apkDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        filesBase = "http://127.0.0.1:" + http.getAddress().getPort();
        iptv = new Iptv(read(dataDir, "users.json"), new JSONObject(read(dataDir, "catalog.json").replace("{files}", filesBase)), filesBase);
        backend = new Backend(new JSONObject(read(dataDir, "config.json").replace("{files}", filesBase)),
                new JSONArray(read(dataDir, "accounts.json")), iptv, filesBase);
        http.createContext("/", ex -> serve(ex, false));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore, storePass)));
        https.createContext("/", ex -> serve(ex, true));
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        watch(dataDir);
    }

    /**
     * Starts both servers. Settings (system properties): standin.data (the data folder, default
     * stubs/data), standin.keystore and standin.storepass (the HTTPS key, made by the build),
     * standin.https.port (default 443), standin.http.port (default 0: any free port), standin.apk
     * (the folder holding the update APKs, default target/standin).
     */
    public static Servers start() throws Exception {
        return new Servers(new File(System.getProperty("standin.data", "stubs/data")),
                Integer.getInteger("standin.http.port", 0), Integer.getInteger("standin.https.port", 443),
                new File(System.getProperty("standin.keystore", "target/standin/keystore.p12")),
                System.getProperty("standin.storepass", "standin"),
                new File(System.getProperty("standin.apk", "target/standin")));
    }

    public void stop() {
        stopped = true;
        // Twice: a connection that the JDK server accepts while the first stop closes the others
        // is left open and unanswered, and the app's request would wait for its read timeout.
        for (int i = 0; i < 2; i++) {
            http.stop(0);
            https.stop(0);
        }
    }

    public static void main(String[] args) throws Exception {
        Servers s = start();
        System.out.println("stand-in servers: backend https://127.0.0.1:" + s.https.getAddress().getPort()
                + ", IPTV and files " + s.filesBase);
    }

    /**
     * Reloads config.json, catalog.json and accounts.json when one of them
     * changes on disk, as a panel edit would: rev g rises, or rev c for the catalog. So a copy of the
     * data folder (standin.data) edited while the start runs shows the app's sync.
     */
    private void watch(File dir) {
        String[] names = {"config.json", "catalog.json", "accounts.json"};
        long[] seen = new long[names.length];
        for (int i = 0; i < names.length; i++) seen[i] = new File(dir, names[i]).lastModified();
        Thread t = new Thread(() -> {
            while (!stopped) {
                try {
                    Thread.sleep(500);
                    for (int i = 0; i < names.length; i++) {
                        long m = new File(dir, names[i]).lastModified();
                        if (m == seen[i]) continue;
                        String text = read(dir, names[i]).replace("{files}", filesBase);
                        if (i == 0) {
                            synchronized (backend) { replace(backend.config, new JSONObject(text)); }
                        } else if (i == 1) {
                            synchronized (iptv) { replace(iptv.catalog, new JSONObject(text)); }
                        } else {
                            backend.reloadAccounts(new JSONArray(text));
                        }
                        seen[i] = m;
                        backend.dataChanged(i == 1);
                    }
                } catch (Exception e) {
                    // A file caught half-written is read again at the next round.
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static void replace(JSONObject into, JSONObject from) throws JSONException {
        JSONArray old = into.names(), keys = from.names();
        for (int i = 0; old != null && i < old.length(); i++) into.remove(old.getString(i));
        for (int i = 0; keys != null && i < keys.length(); i++) into.put(keys.getString(i), from.get(keys.getString(i)));
    }

    private static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static SSLContext sslContext(File keyStore, String pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void serve(HttpExchange ex, boolean secure) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (secure && path.equals("/appapi.php")) {
                byte[] raw = ex.getRequestBody().readAllBytes();
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                r = backend.handle(q, ex.getRequestHeaders().getFirst("X-Token"),
                        ex.getRequestHeaders().getFirst("X-Perfil"), body);
            } else if (!secure && path.equals("/player_api.php")) {
                r = iptv.api(q);
            } else if (!secure && path.matches("/(live|movie|series)/[^/]+/[^/]+/[^/]+")) {
                String[] p = path.substring(1).split("/");
                r = iptv.stream(p[0], URLDecoder.decode(p[1], "UTF-8"), URLDecoder.decode(p[2], "UTF-8"), p[3]);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                r = new Reply(200, "image/png", placeholder(path));
            } else if (path.startsWith("/fontes/") && new File(FONTS, path.substring(8)).isFile()) {
                r = new Reply(200, "font/ttf", Files.readAllBytes(new File(FONTS, path.substring(8)).toPath()));
            } else if (path.startsWith("/apk/") && new File(apkDir, path.substring(5)).isFile()) {
                r = new Reply(200, "application/vnd.android.package-archive",
                        Files.readAllBytes(new File(apkDir, path.substring(5)).toPath()));
            } else {
                r = Reply.json(404, new JSONObject());
            }
        } catch (Exception e) {
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A plain placeholder picture: one solid colour, picked from the file name. */
    static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
        int h = name.hashCode();
        int rgb = 0x404040 | (h & 0xBFBFBF);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        }
        return png(img);
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
