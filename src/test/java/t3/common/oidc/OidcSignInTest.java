/*
 * Exercises HumanOidcCallback and its helpers against an OidcIdpStandIn: browser sign-in, refresh,
 * error pages, state checking, the device-code fallback, the local callback server and PKCE codes.
 * Before the server starts, a shell script installs a browser helper, and the data directory
 * points at a fresh temporary folder for the whole class. The run helper starts each driver
 * callback on a pool thread while the test thread pumps the SWT event loop, so dialogs can open.
 * An optional user answers the device-code dialog from another thread. The context helper builds
 * the driver's callback context.
 */
package t3.common.oidc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoClientException;
import com.mongodb.MongoCredential;

import stubs.OidcIdpStandIn;

/** OIDC sign-in for a connection, through the driver callback, against the IdP stand-in. */
class OidcSignInTest {

    private static OidcIdpStandIn idp;

    @BeforeAll
    static void start() throws Exception {
        // The script inherits this JVM's output, gets JAVA_HOME set to the running JVM and is
        // waited for before the server starts.
        ProcessBuilder install = new ProcessBuilder("stubs/browser/install.sh").inheritIO();
        install.environment().put("JAVA_HOME", System.getProperty("java.home"));
        install.start().waitFor();
        idp = OidcIdpStandIn.start(0);
        // One temporary folder serves all tests in the class; stop clears the property afterwards.
        System.setProperty(t3.utils.AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("oidc-test").toString());
    }

    @AfterAll
    static void stop() {
        idp.close();
        System.clearProperty(t3.utils.AppPaths.DATA_DIR_PROPERTY);
    }

    @Test
    void browserSignInThenRefresh() throws Exception {
        HumanOidcCallback callback = new HumanOidcCallback(new TokenFetcher(), false, true);
        // No refresh token is passed on the first request, so the callback must sign in from
        // scratch.
        MongoCredential.OidcCallbackResult first = run(() -> callback.onRequest(context("client-1", null)));
        assertTrue(first.getAccessToken().startsWith("at-"));
        assertNotNull(first.getRefreshToken());

        // The token-request count is taken before the refresh, so exactly one more afterwards
        // shows a single refresh-token grant and no new browser flow.
        int before = idp.getTokenRequests();
        MongoCredential.OidcCallbackResult refreshed = run(() -> callback.onRequest(context("client-1", first.getRefreshToken())));
        assertNotEquals(first.getAccessToken(), refreshed.getAccessToken());
        assertEquals(before + 1, idp.getTokenRequests(), "one refresh_token grant, no new browser flow");
    }

    @Test
    void idpErrorReachesTheUserAsFailurePageAndMessage() throws Exception {
        // The installed browser logs the pages it visits here; deleting the log first keeps text
        // from an earlier run from satisfying the wait below.
        Path log = Path.of(System.getProperty("java.io.tmpdir"), "stand-in-browser.log");
        Files.deleteIfExists(log);
        HumanOidcCallback callback = new HumanOidcCallback(new TokenFetcher(), true, true);
        MongoClientException error = assertThrows(MongoClientException.class,
                () -> run(() -> callback.onRequest(context("deny-client", null))));
        assertTrue(error.getMessage().contains("access_denied"), error.getMessage());
        // Polls the browser log because the failure page is visited after the callback has already
        // thrown.
        String browsed = waitForText(log, "/failure");
        assertTrue(browsed.contains("/failure?message=access_denied\n  500"), browsed); // the failure page is served
    }

    @Test
    void stateMismatchIsRefused() {
        HumanOidcCallback callback = new HumanOidcCallback(new TokenFetcher(), false, true);
        MongoClientException error = assertThrows(MongoClientException.class,
                () -> run(() -> callback.onRequest(context("badstate-client", null))));
        assertTrue(error.getMessage().contains("Invalid state"), error.getMessage());
    }

    @Test
    void afterAFailureTheDeviceFlowShowsTheCodeAndPolls() throws Exception {
        HumanOidcCallback callback = new HumanOidcCallback(new TokenFetcher(), false, true);
        // This failed browser attempt is what makes the next request on the same callback fall
        // back to the device flow.
        assertThrows(MongoClientException.class, () -> run(() -> callback.onRequest(context("deny-client", null))));

        // the retry shows the device code; the "user" enters it at the verification page
        MongoCredential.OidcCallbackResult result = run(() -> callback.onRequest(context("deny-client", null)),
                message -> visit(message, ""));
        // The device flow is expected to yield the same kind of access token as the browser flow.
        assertTrue(result.getAccessToken().startsWith("at-"));

        // a declined device ends the polling with the IdP's description
        HumanOidcCallback declined = new HumanOidcCallback(new TokenFetcher(), false, true);
        // A fresh callback has to fail once first to reach the device flow, just as the first one
        // did.
        assertThrows(MongoClientException.class, () -> run(() -> declined.onRequest(context("deny-client", null))));
        // "DENY" is entered instead of the code shown in the dialog, so polling ends with the
        // IdP's refusal.
        MongoClientException error = assertThrows(MongoClientException.class,
                () -> run(() -> declined.onRequest(context("deny-client", null)), message -> visit(message, "DENY")));
        assertTrue(error.getMessage().contains("declined"), error.getMessage());
    }

    @Test
    void unmappedPathOnTheCallbackServerRedirectsToTheFailurePage() throws Exception {
        t3.common.oidc.server.AuthorizationServer server = new t3.common.oidc.server.AuthorizationServer(
                new t3.common.oidc.server.ServerConfigBuilder().withDefaults().setLocal(true).build());
        server.start();
        try {
            // Sends a request to a path the callback server maps to no handler.
            HttpResponse<Void> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create("http://localhost:27097/favicon.ico")).build(),
                    HttpResponse.BodyHandlers.discarding());
            // A 308 redirect is expected, with a Location that points at the server's own failure
            // page carrying a message.
            assertEquals(308, response.statusCode());
            assertTrue(response.headers().firstValue("Location").orElse("").startsWith("http://localhost:27097/failure?message="));
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so later tests can
            // start the server again.
            server.stop(0, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    @Test
    void pkceChallengeIsTheS256OfTheVerifier() throws Exception {
        t3.common.browserlogin.PkceCodes pkce = t3.common.browserlogin.PkceCodes.generate();
        byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                .digest(pkce.getVerifier().getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        // The challenge must equal the unpadded base64url form of the SHA-256 of the verifier's
        // ASCII bytes.
        assertEquals(java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(digest), pkce.getChallenge());
        assertEquals(43, pkce.getVerifier().length());
        // Two calls to generate must give different verifiers.
        assertNotEquals(pkce.getVerifier(), t3.common.browserlogin.PkceCodes.generate().getVerifier());
    }

    private static void visit(String dialogMessage, String forcedCode) {
        // The pattern needs a space after the code, which messageOf supplies because it appends a
        // space after every label's text.
        Matcher m = Pattern.compile("open the page (\\S+) and enter the code (\\S+) ").matcher(dialogMessage);
        assertTrue(m.find(), dialogMessage);
        // An empty forcedCode means the code shown in the dialog is entered; any other value
        // replaces it.
        String code = forcedCode.isEmpty() ? m.group(2) : forcedCode;
        try {
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(m.group(1) + "?user_code=" + code)).build(),
                    HttpResponse.BodyHandlers.discarding());
        } catch (Exception e) {
            // Checked exceptions are wrapped because this runs inside a Consumer, which cannot
            // throw them.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Like Callable: it lets the lambdas passed to run throw checked exceptions.
     */
    private interface Call<T> {
        T call() throws Exception;
    }

    private static <T> T run(Call<T> call) throws Exception {
        return run(call, null);
    }

    /** Runs the driver's call off the UI thread, as the driver does, while the UI thread works. */
    private static <T> T run(Call<T> call, java.util.function.Consumer<String> user) throws Exception {
        Display display = Display.getDefault();
        if (t3.dataman.gui.AppWindow.getInstance() == null) {
            // An existing instance is reused, so only the first call in the JVM creates a window.
            new t3.dataman.gui.AppWindow(display); // the device-code dialog opens over the main window
        }
        // supplyAsync runs the call on the common pool; checked exceptions are wrapped in
        // CompletionException so they can cross the Supplier.
        CompletableFuture<T> future = CompletableFuture.supplyAsync(() -> {
            try {
                return call.call();
            } catch (Exception e) {
                throw new java.util.concurrent.CompletionException(e);
            }
        });
        if (user != null) {
            // the dialog runs its own event loop, so the "user" looks for it from a timer
            boolean[] answered = {false};
            Runnable[] look = new Runnable[1];
            look[0] = () -> {
                for (Shell open : display.getShells()) {
                    // The title must match exactly, and the flag ensures the dialog is answered
                    // only once.
                    if (!answered[0] && open.getText().equals("Complete authentication in the browser")) {
                        answered[0] = true;
                        String message = messageOf(open);
                        // The answer is given on another thread because visit makes a blocking
                        // HTTP call while the UI thread must keep pumping events.
                        CompletableFuture.runAsync(() -> user.accept(message));
                    }
                }
                // The timer is rescheduled every 100 ms until the dialog is found or the call has
                // finished.
                if (!answered[0] && !future.isDone()) {
                    display.timerExec(100, look[0]);
                }
            };
            display.timerExec(100, look[0]);
        }
        // Keeps the UI thread dispatching until the call is done, with a limit of 60000.
        t3.utils.EventLoop.runUntil(future::isDone, 60000);
        try {
            // If the loop stopped at its limit with the call still running, get gives up after one
            // second with a TimeoutException.
            return future.get(1, java.util.concurrent.TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Nested CompletionExceptions are unwrapped so callers see the callback's own
            // exception, such as MongoClientException, which assertThrows expects.
            while (cause instanceof java.util.concurrent.CompletionException && cause.getCause() != null) {
                cause = cause.getCause();
            }
            throw (Exception) cause;
        }
    }

    /**
     * Joins the text of every Label beneath the parent depth first, each followed by a space.
     */
    private static String messageOf(org.eclipse.swt.widgets.Composite parent) {
        StringBuilder text = new StringBuilder();
        for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
            if (child instanceof org.eclipse.swt.widgets.Label) {
                text.append(((org.eclipse.swt.widgets.Label) child).getText()).append(' ');
            } else if (child instanceof org.eclipse.swt.widgets.Composite) {
                text.append(messageOf((org.eclipse.swt.widgets.Composite) child));
            }
        }
        return text.toString();
    }

    /**
     * Checks every 100 ms, up to 100 times. Once the text appears, it waits a further 500 ms and
     * reads again so lines written right after are included. If the text never appears, whatever
     * the file holds is returned, or an empty string when there is no file.
     */
    private static String waitForText(Path file, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (Files.exists(file) && Files.readString(file).contains(text)) {
                Thread.sleep(500);
                return Files.readString(file);
            }
            Thread.sleep(100);
        }
        return Files.exists(file) ? Files.readString(file) : "";
    }

    /**
     * Builds a version 1 context with a five-minute timeout, the "dbaccess" scope and no user
     * name; a null refreshToken means the callback has no refresh token to use.
     */
    private static MongoCredential.OidcCallbackContext context(String clientId, String refreshToken) {
        MongoCredential.IdpInfo info = new MongoCredential.IdpInfo() {
            public String getIssuer() {
                return idp.getIssuer();
            }

            public String getClientId() {
                return clientId;
            }

            public List<String> getRequestScopes() {
                return List.of("dbaccess");
            }
        };
        return new MongoCredential.OidcCallbackContext() {
            public MongoCredential.IdpInfo getIdpInfo() {
                return info;
            }

            public Duration getTimeout() {
                return Duration.ofMinutes(5);
            }

            public int getVersion() {
                return 1;
            }

            public String getRefreshToken() {
                return refreshToken;
            }

            public String getUserName() {
                return null;
            }
        };
    }
}
