// Stand-in for an OpenID Connect identity provider, on 127.0.0.1 at the port given (0 = free port).
// The issuer is http://127.0.0.1:<port>. It serves the discovery document, an authorize endpoint
// that sends the browser straight back to redirect_uri with a code (or, for a client id starting
// with "deny", with error=access_denied; for one starting with "badstate", with another state), a
// token endpoint for the authorization-code grant (it checks the PKCE S256 verifier and the
// redirect_uri), the refresh-token grant and the device-code grant, a device authorization
// endpoint, and /device?user_code=... where the "user" approves a device ("DENY" declines it).
// Tokens are random strings; nothing is persisted.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class OidcIdpStandIn implements AutoCloseable {

    private final HttpServer server;
    private final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newCachedThreadPool();
    private final String issuer;
    private final Map<String, String[]> codes = new ConcurrentHashMap<>(); // code -> challenge, redirect, client
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> deviceCodes = new ConcurrentHashMap<>(); // device code -> user code
    private final Map<String, String> userCodes = new ConcurrentHashMap<>(); // user code -> pending/approved/declined
    private final AtomicInteger tokenRequests = new AtomicInteger();

    private OidcIdpStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        issuer = "http://127.0.0.1:" + server.getAddress().getPort();
        server.setExecutor(executor);
        server.createContext("/.well-known/openid-configuration", this::discovery);
        server.createContext("/authorize", this::authorize);
        server.createContext("/token", this::token);
        server.createContext("/device_authorization", this::deviceAuthorization);
        server.createContext("/device", this::device);
        server.start();
    }

    public static OidcIdpStandIn start(int port) throws IOException {
        return new OidcIdpStandIn(port);
    }

    public String getIssuer() {
        return issuer;
    }

    /** How many requests reached the token endpoint. */
    public int getTokenRequests() {
        return tokenRequests.get();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void discovery(HttpExchange exchange) throws IOException {
        // Unlike a conforming OpenID provider's discovery document, this one has no jwks_uri,
        // response_types_supported, subject_types_supported or
        // id_token_signing_alg_values_supported, and no userinfo endpoint is served.
        send(exchange, 200, "{\"issuer\":\"" + issuer + "\","
                + "\"authorization_endpoint\":\"" + issuer + "/authorize\","
                + "\"token_endpoint\":\"" + issuer + "/token\","
                + "\"device_authorization_endpoint\":\"" + issuer + "/device_authorization\","
                + "\"scopes_supported\":[\"openid\",\"profile\",\"offline_access\"]}");
    }

    /**
     * No sign-in happens and redirect_uri is not checked against any registration, so any client
     * is sent straight back; a request without S256 PKCE is refused, though OpenID Connect itself
     * does not require PKCE.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
        String redirect = q.get("redirect_uri");
        String state = q.get("state");
        String target;
        if (q.getOrDefault("client_id", "").startsWith("deny")) {
            target = redirect + "?error=access_denied&error_description="
                    + enc("The user denied access") + "&state=" + enc(state);
        } else if (!"S256".equals(q.get("code_challenge_method")) || q.get("code_challenge") == null) {
            target = redirect + "?error=invalid_request&state=" + enc(state);
        } else {
            String code = UUID.randomUUID().toString();
            codes.put(code, new String[] {q.get("code_challenge"), redirect, q.get("client_id")});
            if (q.get("client_id").startsWith("badstate")) {
                state = "not-" + state;
            }
            target = redirect + "?code=" + enc(code) + "&state=" + enc(state);
        }
        exchange.getResponseHeaders().add("Location", target);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException {
        tokenRequests.incrementAndGet();
        Map<String, String> f = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String grant = f.getOrDefault("grant_type", "");
        switch (grant) {
            case "authorization_code" -> {
                String[] issued = codes.remove(f.getOrDefault("code", ""));
                if (issued == null) {
                    error(exchange, "invalid_grant", "Unknown or used authorization code");
                } else if (!issued[0].equals(s256(f.getOrDefault("code_verifier", "")))) {
                    error(exchange, "invalid_grant", "PKCE verification failed");
                } else if (!issued[1].equals(f.get("redirect_uri")) || !issued[2].equals(f.get("client_id"))) {
                    error(exchange, "invalid_grant", "redirect_uri or client_id does not match");
                } else {
                    tokens(exchange);
                }
            }
            case "refresh_token" -> {
                // Refresh tokens are not tied to a client and each works only once, because every
                // refresh issues a new one.
                if (refreshTokens.remove(f.getOrDefault("refresh_token", ""))) {
                    tokens(exchange);
                } else {
                    error(exchange, "invalid_grant", "Unknown refresh token");
                }
            }
            case "urn:ietf:params:oauth:grant-type:device_code" -> {
                String userCode = deviceCodes.get(f.getOrDefault("device_code", ""));
                String status = userCode == null ? null : userCodes.get(userCode);
                // Device and user codes never expire despite expires_in 600, and polling faster
                // than the interval brings no slow_down; an unknown device code is answered as
                // expired.
                if (status == null) {
                    error(exchange, "expired_token", "The device code has expired");
                } else if (status.equals("approved")) {
                    deviceCodes.remove(f.get("device_code"));
                    tokens(exchange);
                } else if (status.equals("declined")) {
                    error(exchange, "authorization_declined", "The user declined the device");
                } else {
                    error(exchange, "authorization_pending", "Waiting for the user");
                }
            }
            default -> error(exchange, "unsupported_grant_type", "Unsupported grant type " + grant);
        }
    }

    private void deviceAuthorization(HttpExchange exchange) throws IOException {
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String deviceCode = UUID.randomUUID().toString();
        String userCode = "U" + Integer.toString((int) (Math.random() * 1_000_000), 36).toUpperCase();
        deviceCodes.put(deviceCode, userCode);
        userCodes.put(userCode, "pending");
        send(exchange, 200, "{\"device_code\":\"" + deviceCode + "\",\"user_code\":\"" + userCode + "\","
                + "\"verification_uri\":\"" + issuer + "/device\",\"expires_in\":600,\"interval\":1}");
    }

    /** The page where the user enters the device's code; DENY declines the pending device. */
    private void device(HttpExchange exchange) throws IOException {
        // Approval needs no sign-in: whoever calls this with a pending user code approves it, and
        // DENY declines every pending device at once.
        String userCode = parse(exchange.getRequestURI().getRawQuery()).getOrDefault("user_code", "");
        if (userCode.equals("DENY")) {
            userCodes.replaceAll((code, status) -> status.equals("pending") ? "declined" : status);
            sendHtml(exchange, 200, "Device declined");
        } else if (userCodes.replace(userCode, "pending", "approved")) {
            sendHtml(exchange, 200, "Device approved");
        } else {
            sendHtml(exchange, 404, "Unknown code");
        }
    }

    private void tokens(HttpExchange exchange) throws IOException {
        // Tokens are random strings, not the signed JWT that OpenID Connect requires for an
        // id_token, and the response lacks the token_type that OAuth 2.0 requires.
        String refresh = "rt-" + UUID.randomUUID();
        refreshTokens.add(refresh);
        send(exchange, 200, "{\"access_token\":\"at-" + UUID.randomUUID() + "\",\"id_token\":\"id-" + UUID.randomUUID()
                + "\",\"refresh_token\":\"" + refresh + "\",\"expires_in\":3600,\"ext_expires_in\":3600}");
    }

    private static void error(HttpExchange exchange, String error, String description) throws IOException {
        send(exchange, 400, "{\"error\":\"" + error + "\",\"error_description\":\"" + description + "\"}");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        write(exchange, status, json);
    }

    private static void sendHtml(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        write(exchange, status, "<html><body><p>" + text + "</p></body></html>");
    }

    private static void write(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.put(key, value);
        }
        return map;
    }

    private static String enc(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        OidcIdpStandIn idp = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("OIDC identity provider stand-in, issuer " + idp.getIssuer());
        Runtime.getRuntime().addShutdownHook(new Thread(idp::close));
        Thread.currentThread().join();
    }
}
