/*
 * Runs a browser login using the authorization-code grant with PKCE. The constructor starts a
 * local callback server and registers a deep-link listener, then startLogin opens the provider's
 * authorize page. The code can come back through either path, and each path exchanges it for
 * tokens plus account details and completes the shared result future. Once that future is done,
 * later complete calls have no effect. The local server gets a view of the same future mapped to
 * account details so it can answer the browser. Construct the flow, call startLogin, then wait on
 * getResult.
 */
package t3.common.browserlogin;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.apache.http.client.utils.URIBuilder;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthClient;
import t3.common.auth.AuthConfig;
import t3.common.auth.CallbackRegistry;
import t3.common.auth.LoginResult;
import t3.utils.FeatureFlags2;

public class BrowserLoginFlow
{
    private final AuthConfig config;

    /**
     * Completed with a LoginResult by the first path to finish an exchange, or failed if the local
     * server's code future fails. Its completion also shuts down the deep-link executor.
     */
    private final CompletableFuture result = new CompletableFuture<>();

    /**
     * One verifier per flow: its challenge goes into the authorize URL and the verifier into the
     * token request, so both must come from this instance.
     */
    private final PkceCodes pkce = PkceCodes.generate();
    /**
     * Used as redirect_uri both when authorizing and when exchanging the code, because the token
     * request must repeat the exact redirect URI.
     */
    private final String callbackUrl;

    public BrowserLoginFlow(AuthConfig config, String obtainUrl, CallbackRegistry callbackRegistry) throws Exception
    {
        this.config = config;

        // The server is already listening when this returns. thenApply passes a failure of result
        // on to the mapped future, so the server's waiting handler sees errors too.
        var server = new LocalCallbackServer(this.result
                .thenApply((Function<? super LoginResult, ? extends AccountDetails>) LoginResult::getAccountDetails));

        // The local server's URL is nested as a query parameter value, which URIBuilder encodes,
        // and the app version is added beside it.
        this.callbackUrl = new URIBuilder(obtainUrl)
                .addParameter("s3t_callback", server.getCallbackUrl())
                .addParameter("s3t_version", FeatureFlags2.getInstance().getVersion())
                .build().toString();

        // When we receive the authorization code from the local server...
        server.getCodeFuture().whenComplete((code, ex) -> {
            // A failed code future fails the whole login.
            if (ex != null) {
                Logger.warn(ex);
                this.result.completeExceptionally(ex);
            } else {
                // This runs on whichever thread completes the code future, which is the Jetty
                // request thread in CallbackHandler, so the exchange finishes before that handler
                // starts waiting.
                try {
                    this.result.complete(this.exchangeCode(code));
                } catch (Exception e) {
                    Logger.warn(e);
                    this.result.completeExceptionally(e);
                }
            }
        });

        // Or, if we get the authorization code via deep link...
        // (deep links are handled one at a time on a single-threaded executor)
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // shutdown still lets already-submitted deep-link tasks run to the end.
        this.result.whenComplete((r, e) -> executor.shutdown());

        callbackRegistry.register(callback -> {
            // Deep links that arrive after the login has ended are dropped without an exchange.
            if (result.isDone()) {
                return;
            }
            executor.submit(() -> {
                try {
                    // A failed deep-link exchange reports only to that callback and leaves result
                    // open, so the local server path can still finish the login.
                    this.result.complete(this.exchangeCode(callback.getCode()));
                    callback.complete(null);
                } catch (Exception e) {
                    Logger.warn(e);
                    callback.fail(e);
                }
            });
        });
    }

    /**
     * Makes two network calls with a fresh AuthClient: first the token request, then the profile
     * request using the new access token. Any IOException goes to the caller, which fails either
     * result or the deep-link callback.
     */
    private LoginResult exchangeCode(String code) throws IOException
    {
        var authClient = new AuthClient(this.config);

        // when a new authorization code is available,
        // obtain the access token
        var authTokens = authClient.requestTokens(
                this.pkce.getVerifier(),
                this.callbackUrl,
                code);

        // with the access token, get the profile data of the logged in subject (the current user)
        var profile = authClient.fetchAccountDetails(authTokens.getAccessToken());

        // return as one object
        return new LoginResult(profile, authTokens);
    }

    public void startLogin() throws Exception
    {
        // code_challenge_method S256 matches how PkceCodes derives the challenge, and
        // offline_access asks the provider for a refresh token.
        var url = new URIBuilder("https://" + this.config.getDomain() + "/authorize")
                .addParameter("audience", this.config.getAudience())
                .addParameter("scope", "openid profile email offline_access")
                .addParameter("response_type", "code")
                .addParameter("client_id", this.config.getClientId())
                .addParameter("identity_provider", this.config.getIdentityProvider())
                .addParameter("code_challenge", this.pkce.getChallenge())
                .addParameter("code_challenge_method", "S256")
                .addParameter("redirect_uri", this.callbackUrl)
                .toString();

        new BrowserLauncher().launch(url);
    }

    public CompletableFuture getResult()
    {
        return this.result;
    }
}
