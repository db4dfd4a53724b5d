/*
 * Each request builds one HttpURLConnection through open, which fixes the URL, method, timeouts,
 * proxy and proxy credentials before anything is sent. readAnswer then returns the body of a 2xx
 * reply or throws LicensePortalException. The public calls disconnect in a finally block, so the
 * connection is released whether the answer is read or an exception escapes.
 */
package t3.common.license.portal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import t3.common.config.AppConfig;
import t3.common.config.proxy.ConnectionConfigFactory.ConnectionConfig;
import t3.common.license.manager.LicenseInfo;

/**
 * Talks to the License Portal at {@link AppConfig#getLicensePortalApiUrl()}: requests the licence
 * certificate of this install and activates licences.
 */
public class LicensePortalClient {

    /**
     * Milliseconds, used as both the connect and the read limit of activate; requestCertificate
     * takes its limit from the caller.
     */
    private static final int DEFAULT_TIMEOUT = 30000;

    private final ConnectionConfig config;

    public LicensePortalClient() {
        this(new ConnectionConfig(null, null, null));
    }

    public LicensePortalClient(ConnectionConfig config) {
        this.config = config;
    }

    /**
     * Requests the licence certificate for this install.
     *
     * @return the certificate as the portal sends it
     * @throws LicensePortalException if the portal refuses
     * @throws IOException if the portal cannot be reached
     */
    public String requestCertificate(int timeoutInMilliseconds) throws LicensePortalException, IOException {
        // A 404 with body {"message":"Unknown device"} reaches the caller as a
        // LicensePortalException with status 404 and that message, while an unreachable host
        // surfaces as an IOException from readAnswer.
        HttpURLConnection connection = open("/certificate", "GET", timeoutInMilliseconds);
        try {
            return readAnswer(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Fetches the licence certificate and reads the licence from it. A certificate is only taken
     * when its issuer can be verified; this build holds no trusted issuer, so none is taken.
     */
    public LicenseInfo fetchLicense(int timeoutInMilliseconds) throws LicensePortalException, IOException {
        // The certificate body is read but not kept. A refusal or network error from this call
        // escapes before the throw below, so the caller then sees the portal's own status.
        requestCertificate(timeoutInMilliseconds);
        throw new LicensePortalException("The license certificate could not be verified: no trusted certificate issuer is installed");
    }

    public void activate(ActivationRequest request) throws LicensePortalException, IOException {
        HttpURLConnection connection = open("/activate", "POST", DEFAULT_TIMEOUT);
        try {
            // This must come before getOutputStream, which opens the connection and fixes the
            // method and headers set in open.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // Gson writes the request's three fields as one JSON object and, by default,
                // leaves out any null field.
                out.write(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            // The answer body is discarded; only a non-2xx status matters, and it throws.
            readAnswer(connection);
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String path, String method, int timeout) throws IOException {
        URL url = new URL(AppConfig.INSTANCE.getLicensePortalApiUrl() + path);
        Proxy proxy = config.getProxy();
        // When the config has no proxy, openConnection() leaves the choice to the JVM's default
        // ProxySelector.
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
        connection.setRequestMethod(method);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestProperty("Accept", "application/json");
        String username = config.getProxyUsername();
        // A null or empty username sends no Proxy-Authorization header. Example: username "u" with
        // no password gives "u:", sent as "Basic dTo=".
        if (username != null && !username.isEmpty()) {
            StringBuilder credentials = new StringBuilder(username).append(':');
            if (config.getProxyPassword() != null) {
                config.getProxyPassword().withValue(credentials::append);
            }
            connection.setRequestProperty("Proxy-Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(credentials.toString().getBytes(StandardCharsets.UTF_8)));
        }
        return connection;
    }

    private static String readAnswer(HttpURLConnection connection) throws LicensePortalException, IOException {
        int status = connection.getResponseCode();
        // From 400 up the body comes from the error stream, which is null when the server sent
        // none; that case reads as an empty body.
        InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String body = stream == null ? "" : new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        // Any status outside 200 to 299 fails, including a 3xx answer read from the normal input
        // stream.
        if (status / 100 != 2) {
            throw new LicensePortalException(status, errorMessage(status, body));
        }
        return body;
    }

    private static String errorMessage(int status, String body) {
        try {
            JsonObject json = new Gson().fromJson(body, JsonObject.class);
            // An empty body makes Gson return null. A body that is not a JSON object, or a message
            // that is not a primitive, throws a RuntimeException that is caught below. In each of
            // these cases the status text is used.
            if (json != null && json.has("message")) {
                return json.get("message").getAsString();
            }
        } catch (RuntimeException e) {
            // not JSON: the status tells it
        }
        return "The License Portal answered with HTTP " + status;
    }
}
