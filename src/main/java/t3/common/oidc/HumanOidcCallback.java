package t3.common.oidc;

import java.time.Duration;

import com.mongodb.MongoClientException;
import com.mongodb.MongoCredential;

/**
 * The driver's human OIDC callback for one connection: when the driver asks for a token it runs
 * {@link TokenFetcher} (refresh token first, then the browser or device flow) and hands back the
 * access token, or the ID token when the connection says so. After a failed sign-in the next
 * request is a retry, which uses the device flow (a code shown in a dialog) instead of the browser.
 */
public class HumanOidcCallback implements MongoCredential.OidcCallback {

    private final TokenFetcher fetcher;
    private final boolean useIdToken;
    private final boolean restrictedNetwork;
    /**
     * Volatile so a request on another thread sees the outcome of the previous one.
     */
    private volatile boolean failedBefore;

    /**
     * @param useIdToken        send the ID token instead of the access token
     * @param restrictedNetwork show the result page on localhost instead of the public web site
     */
    public HumanOidcCallback(TokenFetcher fetcher, boolean useIdToken, boolean restrictedNetwork) {
        this.fetcher = fetcher;
        this.useIdToken = useIdToken;
        this.restrictedNetwork = restrictedNetwork;
    }

    @Override
    public MongoCredential.OidcCallbackResult onRequest(MongoCredential.OidcCallbackContext context) {
        // OidcCallbackHandler reads the restricted-network flag as the local result page mode.
        TokenResult result = fetcher.fetchToken(new RetryableCallbackContext(context)
                .withRestrictedNetwork(restrictedNetwork).withRetryable(failedBefore));
        // This is set before the throw, so a failure marks the next request as a retry and a
        // success clears it.
        failedBefore = result.hasError();
        if (result.hasError()) {
            throw new MongoClientException("OIDC authentication failed: " + result.getError());
        }
        String token = useIdToken ? result.getIdToken() : result.getAccessToken();
        // expiresIn is in seconds, so 3600 gives a token lifetime of one hour.
        return new MongoCredential.OidcCallbackResult(token, Duration.ofSeconds(result.getExpiresIn()), result.getRefreshToken());
    }

    /**
     * The OIDC credential of a connection. When the connection trusts its target endpoint, the
     * credential may also be sent to the connection's own host or domain
     * ({@link MongoOidcCredentialBuilder}); otherwise only to the driver's default hosts.
     */
    public static MongoCredential credentialFor(app.utils.connman.ConnectionContext connection) {
        // A null user name: the identity comes from the token, not the credential.
        MongoCredential credential = MongoCredential.createOidcCredential(null)
                .withMechanismProperty(MongoCredential.OIDC_HUMAN_CALLBACK_KEY,
                        new HumanOidcCallback(new TokenFetcher(), connection.isUseIdTokenForOidc(),
                                connection.getInternetRestrictions().isEnabled()));
        // An untrusted endpoint gets the plain credential, limited to the driver's default hosts.
        return connection.isTargetEndpointTrusted()
                ? new MongoOidcCredentialBuilder().credentialFor(credential, connection)
                : credential;
    }
}
