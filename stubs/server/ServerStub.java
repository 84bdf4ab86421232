/*
 * Stand-in for the app's servers: one HTTPS server on this machine that answers for the config,
 * campaign, heartbeat, token registration, update and image hosts, which stubs/hosts points here.
 * It serves the config payload (unsigned: no key for the app's signature can be had, so the app
 * refuses it), one active campaign with an image, and the update APK with its SHA-256; it records
 * every request it gets. Its TLS key is made by the build with keytool (target/stub-tls.p12).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerStub {
    public static final Path KEYSTORE = Paths.get("target/stub-tls.p12");
    public static final Path APK = Paths.get("target/resources.ap_");
    public static final Path IMAGE = Paths.get("res/drawable/casino_bg.png");
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** Every request received, as "METHOD path" followed by the body when there is one. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final String apkSha256;
    /** The frequency rule of the active campaign, as JSON; a run may publish another. */
    public volatile String campaignFrequency = "{\"maxImpressions\":1}";
    private final HttpsServer server;

    public ServerStub(int port) throws Exception {
        apkSha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(APK)));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE.toFile())) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Makes this JVM's HTTPS connections trust the stub's certificate alone. */
    public static void trustStub() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE.toFile())) {
            keys.load(in, PASSWORD);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() {
        server.stop(0);
    }

    /** The config the servers publish: what the app gets inside the envelope. */
    public JSONObject config() throws Exception {
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        return new JSONObject()
                .put("version", 2)
                .put("issuedAt", now.minus(1, ChronoUnit.MINUTES).toString())
                .put("expiresAt", now.plus(1, ChronoUnit.DAYS).toString())
                .put("webUrl", "https://app.primary-host.example/")
                .put("allowedHosts", new JSONArray().put("app.primary-host.example"))
                .put("toolbar", new JSONObject().put("color", "#0D2341")
                        .put("telegramUrl", "https://t.me/solvevia").put("instagramUrl", "https://instagram.com/solvevia"))
                .put("routes", new JSONObject().put("login", "/login").put("account", "/account").put("logout", "/logout"))
                .put("appDownloadUrl", "https://downloads.example/solvevia.apk")
                .put("androidUpdate", new JSONObject().put("versionCode", 2).put("versionName", "2.0.0")
                        .put("downloadUrl", "https://downloads.example/update.apk").put("sha256", apkSha256));
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
        requests.add(request);
        System.out.println("[server] " + request);
        byte[] reply;
        String type = "application/json";
        try {
            if (path.equals("/v1/config")) {
                reply = new JSONObject().put("payload", config()).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/v1/campaigns/active")) {
                reply = new JSONObject().put("message", new JSONObject()
                        .put("id", "welcome").put("kind", "MODAL")
                        .put("frequency", new JSONObject(campaignFrequency))
                        .put("content", new JSONObject().put("title", "Welcome").put("body", "New season")
                                .put("imageUrl", "https://cdn.primary-host.example/campaign.png")
                                .put("actionUrl", "https://app.primary-host.example/season")))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/campaign.png")) {
                reply = Files.readAllBytes(IMAGE);
                type = "image/png";
            } else if (path.equals("/update.apk")) {
                reply = Files.readAllBytes(APK);
                type = "application/vnd.android.package-archive";
            } else if (exchange.getRequestMethod().equals("POST")) {
                reply = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }
}
