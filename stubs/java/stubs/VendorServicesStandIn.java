// Stand-in for the vendor's web services, over HTTPS on 127.0.0.1 at the port given (0 = free
// port), with a self-signed certificate for 127.0.0.1 made by the JDK's keytool at start (the key
// store is written next to the system's temporary files; getTrustStore() names it). It serves:
//  - the License Portal under /license-portal/api: it refuses every certificate request and every
//    activation with HTTP 403 and a message;
//  - the Admin Portal's /healthCheck: 200 while healthy, 503 after setHealthy(false);
//  - the account sign-in server: /authorize (sends the browser to redirect_uri with a code, keeping
//    the PKCE challenge), /obtain (the page that the sign-in returns to: like the real page's
//    script, it calls the program's loopback s3t_callback with the code and shows the answer; after
//    setCallbackBlocked(true) it only shows the code, for the user to paste into the program),
//    /oauth/token (checks the PKCE verifier) and /userinfo (the signed-in account's email).
// Start it with -Ddataman.services.url=<getUrl()> on the program's side.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class VendorServicesStandIn implements AutoCloseable {

    public static final String EMAIL = "user@example.com";
    private static final char[] PASSWORD = "stand-in".toCharArray();

    private final HttpsServer server;
    private final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newCachedThreadPool();
    private final Path keyStore;
    private final Map<String, String> codes = new ConcurrentHashMap<>(); // code -> PKCE challenge
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>(); // token -> email
    private volatile boolean healthy = true;
    private volatile boolean callbackBlocked;
    private volatile String lastCode;
    private SSLContext previousContext;
    private javax.net.ssl.SSLSocketFactory previousFactory;

    private VendorServicesStandIn(int port) throws Exception {
        keyStore = Files.createTempFile("vendor-stand-in", ".p12");
        Files.delete(keyStore);
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", keyStore.toString(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = loadKeyStore();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(executor);
        server.createContext("/license-portal/api/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            boolean activation = exchange.getRequestURI().getPath().endsWith("/activate");
            send(exchange, 403, "application/json", "{\"message\":\"" + (activation
                    ? "License activation refused: this License Portal grants no licenses"
                    : "No license is available for this installation") + "\"}");
        });
        server.createContext("/healthCheck", exchange -> send(exchange, healthy ? 200 : 503, "text/plain",
                healthy ? "OK" : "Unavailable"));
        server.createContext("/authorize", this::authorize);
        server.createContext("/obtain", this::obtain);
        server.createContext("/oauth/token", this::token);
        server.createContext("/userinfo", this::userInfo);
        server.start();
    }

    public static VendorServicesStandIn start(int port) throws Exception {
        return new VendorServicesStandIn(port);
    }

    public String getUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The PKCS12 key store (password "stand-in") holding the self-signed certificate. */
    public Path getTrustStore() {
        return keyStore;
    }

    /** A TLS context that trusts this stand-in's certificate. */
    public SSLContext clientContext() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(loadKeyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    /**
     * Makes this JVM's default TLS trust this stand-in (for tests); {@link #close()} puts the
     * previous defaults back.
     */
    public void trustInThisJvm() throws Exception {
        previousContext = SSLContext.getDefault();
        previousFactory = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext context = clientContext();
        SSLContext.setDefault(context);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** Like a browser whose page cannot reach the program: /obtain only shows the login code. */
    public void setCallbackBlocked(boolean blocked) {
        this.callbackBlocked = blocked;
    }

    /** The login code that /obtain showed last. */
    public String getLastCode() {
        return lastCode;
    }

    public void setHealthy(boolean healthy) {
        this.healthy = healthy;
    }

    @Override
    public void close() throws IOException {
        if (previousContext != null) {
            SSLContext.setDefault(previousContext);
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        }
        server.stop(0);
        executor.shutdownNow();
        Files.deleteIfExists(keyStore);
    }

    private KeyStore loadKeyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    /**
     * No sign-in happens and redirect_uri is not checked against any registration; the state
     * parameter is not passed back, although OAuth 2.0 requires a server to return it when the
     * request carries one.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> q = OidcIdpStandIn.parse(exchange.getRequestURI().getRawQuery());
        String redirect = q.get("redirect_uri");
        if (redirect == null || !"S256".equals(q.get("code_challenge_method")) || q.get("code_challenge") == null) {
            send(exchange, 400, "text/plain", "invalid_request");
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, q.get("code_challenge"));
        exchange.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void obtain(HttpExchange exchange) throws IOException {
        Map<String, String> q = OidcIdpStandIn.parse(exchange.getRequestURI().getRawQuery());
        if (callbackBlocked) {
            lastCode = q.get("code");
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><p>Paste this login code into the program: "
                    + lastCode + "</p></body></html>");
            return;
        }
        String answer;
        try {
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                    URI.create(q.get("s3t_callback") + "?code=" + URLEncoder.encode(q.get("code"), StandardCharsets.UTF_8)))
                    .header("Origin", getUrl()).build(), HttpResponse.BodyHandlers.ofString());
            answer = response.body();
        } catch (Exception e) {
            answer = e.toString();
        }
        send(exchange, 200, "text/html; charset=utf-8", "<html><body><p>Sign-in result: " + answer + "</p></body></html>");
    }

    /**
     * grant_type, client_id and redirect_uri are ignored, so only the code and PKCE verifier
     * decide the outcome; the refresh token issued below is never accepted, as no refresh grant is
     * served.
     */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> f = OidcIdpStandIn.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String challenge = codes.remove(f.getOrDefault("code", ""));
        if (challenge == null || !challenge.equals(s256(f.getOrDefault("code_verifier", "")))) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"Code or PKCE verifier is wrong\"}");
            return;
        }
        String accessToken = "acc-" + UUID.randomUUID();
        accessTokens.put(accessToken, EMAIL);
        // The response lacks the token_type that OAuth 2.0 requires.
        send(exchange, 200, "application/json", "{\"access_token\":\"" + accessToken + "\",\"id_token\":\"id-" + UUID.randomUUID()
                + "\",\"refresh_token\":\"rt-" + UUID.randomUUID() + "\",\"expires_in\":86400}");
    }

    private void userInfo(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Every access token maps to the fixed EMAIL and never expires despite expires_in, since
        // tokens stay in the map for the life of the server.
        String email = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (email == null) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
        } else {
            send(exchange, 200, "application/json", "{\"email\":\"" + email + "\",\"name\":\"Stand-in User\"}");
        }
    }

    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        VendorServicesStandIn services = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Vendor services stand-in at " + services.getUrl());
        System.out.println("Start the program with -Ddataman.services.url=" + services.getUrl()
                + " -Djavax.net.ssl.trustStore=" + services.getTrustStore()
                + " -Djavax.net.ssl.trustStorePassword=stand-in");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                services.close();
            } catch (IOException e) {
                // exiting anyway
            }
        }));
        Thread.currentThread().join();
    }
}
