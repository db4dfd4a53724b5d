/*
 * Runs the two calls that make up an account sign-in against the server whose domain comes from
 * the AuthConfig. requestTokens trades a login code and its PKCE verifier for a TokenSet, and
 * fetchAccountDetails reads the profile with the access token from that set. Both calls go through
 * send, which parses the JSON answer and turns any non-200 status or unreadable body into an
 * IOException. One HttpClient with a 30-second connect timeout is shared by all calls.
 */
package t3.common.auth;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import t3.common.oauth.TokenSet;

/**
 * Talks to the account sign-in server of an {@link AuthConfig}: exchanges a login code for
 * tokens (with the PKCE verifier) and reads the signed-in account's profile.
 */
public class AuthClient {

    private final AuthConfig config;
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

    public AuthClient(AuthConfig config) {
        this.config = config;
    }

    public TokenSet requestTokens(String codeVerifier, String redirectUri, String code) throws IOException {
        // A LinkedHashMap keeps the fields in insertion order, so the encoded body always lists
        // them in the order put here.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", "authorization_code");
        form.put("client_id", config.getClientId());
        form.put("code_verifier", codeVerifier);
        form.put("code", code);
        form.put("redirect_uri", redirectUri);
        // Each key and value is percent-encoded as UTF-8 and the pairs are joined with '&' into
        // one form body.
        String body = form.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        JsonObject json = send(HttpRequest.newBuilder(endpoint("/oauth/token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build());
        TokenSet tokens = new TokenSet();
        tokens.setAccessToken(text(json, "access_token"));
        tokens.setIdToken(text(json, "id_token"));
        tokens.setRefreshToken(text(json, "refresh_token"));
        // A missing expires_in is stored as 0; text gives null for the missing or JSON-null token
        // fields.
        tokens.setExpiresIn(json.has("expires_in") ? json.get("expires_in").getAsInt() : 0);
        return tokens;
    }

    public AccountDetails fetchAccountDetails(String accessToken) throws IOException {
        JsonObject json = send(HttpRequest.newBuilder(endpoint("/userinfo"))
                .header("Authorization", "Bearer " + accessToken).GET().build());
        // The profile is built from the email and name fields; either one is null when the answer
        // lacks it.
        return new AccountDetails(text(json, "email"), text(json, "name"));
    }

    private URI endpoint(String path) {
        return URI.create("https://" + config.getDomain() + path);
    }

    private JsonObject send(HttpRequest request) throws IOException {
        HttpResponse<String> response;
        try {
            response = http.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted", e);
        }
        JsonObject json;
        try {
            // A body that is not a JSON object makes Gson throw, and that is treated like an empty
            // answer. An empty body gives null as well.
            json = new Gson().fromJson(response.body(), JsonObject.class);
        } catch (RuntimeException e) {
            json = null;
        }
        // A 200 with an empty body also fails here, with the message "HTTP 200".
        if (response.statusCode() != 200 || json == null) {
            // The message prefers error_description, then error, then the status. A 400 answer of
            // {"error":"invalid_grant"} yields "The account server refused the request:
            // invalid_grant".
            String error = json != null && json.has("error_description") ? text(json, "error_description")
                    : json != null && json.has("error") ? text(json, "error") : "HTTP " + response.statusCode();
            throw new IOException("The account server refused the request: " + error);
        }
        return json;
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }
}
