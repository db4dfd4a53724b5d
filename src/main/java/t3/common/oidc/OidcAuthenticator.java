/*
 * Runs the browser-based OIDC authorization code flow with PKCE for a MongoDB OIDC callback.
 * authenticate fetches the provider's discovery document and opens the authorization URL in the
 * system browser. It then waits on a local callback server for the redirect, checks the returned
 * state, and exchanges the code for tokens through OidcHttpClient. Discovery, callback and state
 * failures come back as a TokenSet carrying an error message. The callback server is created in
 * the constructor, started by authenticate and stopped by close.
 */
package t3.common.oidc;

import com.mongodb.MongoCredential;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.utils.URIBuilder;
import org.apache.logging.log4j.util.Strings;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import t3.common.oauth.ProviderMetadata;
import t3.common.oauth.TokenSet;
import t3.common.oidc.server.AuthorizationServer;
import t3.common.oidc.server.ServerConfig;
import t3.common.oidc.server.ServerConfigBuilder;
import t3.common.browserlogin.PkceCodes;

/***
 * OidcAuthenticator aims to confront all the operations required to authenticate
 * a User via OIDC Protocol with the web browser and the user interaction.
 */
public class OidcAuthenticator extends BaseOidcAuthenticator implements AutoCloseable {
    private final AuthorizationServer callbackServer;
    private final OidcHttpClient tokenClient;

    public OidcAuthenticator(OidcHttpClient tokenClient, boolean local) {
        this.tokenClient = tokenClient;
        ServerConfig config = new ServerConfigBuilder()
                .withDefaults()
                .setLocal(local)
                .build();
        // The local flag goes into the server configuration. That server's redirect URI is sent to
        // the provider and reused in the token request, so both requests carry the same value.
        callbackServer = new AuthorizationServer(config);
    }

    public TokenSet authenticate(MongoCredential.OidcCallbackContext context) throws Exception {
        MongoCredential.IdpInfo idpInfo = context.getIdpInfo();

        String clientId = idpInfo.getClientId();
        String issuer = idpInfo.getIssuer();
        List requestScopes = idpInfo.getRequestScopes();
        Logger.info("OIDC additional request scopes: " + requestScopes);

        String discoveryUrl = OidcUrls.buildDiscoveryUrl(issuer);
        ProviderMetadata discovery = tokenClient.fetchDiscovery(discoveryUrl);
        // fetchDiscovery never throws, so its error field is the only sign that discovery failed.
        if (discovery.getError() != null) {
            return new TokenSet(discovery.getError());
        }

        String scope = buildScope(requestScopes, discovery);
        String redirectUri = callbackServer.getRedirectUri();
        String state = generateState();
        PkceCodes pkce = PkceCodes.generate();
        String codeChallenge = pkce.getChallenge();

        String authUrl = new URIBuilder(discovery.getAuthorizationEndpoint())
                .addParameter("client_id", clientId)
                .addParameter("scope", scope)
                .addParameter("response_type", "code")
                .addParameter("redirect_uri", redirectUri)
                .addParameter("state", state)
                .addParameter("code_challenge", codeChallenge)
                .addParameter("code_challenge_method", "S256")
                .toString();
        Logger.info("OIDC Authorization URL: " + authUrl);

        // The server is started before the browser opens, so the provider's redirect has a
        // listener.
        callbackServer.start();

        // Open the Authorization URL in the default web browser
        Program.launch(authUrl);

        // Execute and wait for the full Authorization Code Flow process
        AuthResult authResult = (AuthResult) callbackServer.getAuthResult().completeOnTimeout(AuthResult.empty().setError("Response from the IDP timed out."), defaultTimeout().toMillis(), TimeUnit.MILLISECONDS).get();

        // A timeout shows up here as an error: after defaultTimeout, completeOnTimeout filled the
        // future with an error result, so get() returned instead of waiting forever.
        if (!Strings.isBlank(authResult.getError())) {
            return new TokenSet(authResult.getError());
        }

        String responseState = authResult.getState();
        // The state sent in the URL must come back unchanged. A mismatch means the callback does
        // not belong to this request, and no code is exchanged.
        if (!state.equals(responseState)) {
            Logger.error("'request state' = [" + state + "] 'response state' from  the IDP = [" + responseState + "]");
            return new TokenSet("Invalid state");
        }
        String code = authResult.getCode();
        String tokenEndpoint = discovery.getTokenEndpoint();
        // The verifier pairs with the S256 challenge sent in the authorization URL, and the token
        // endpoint checks one against the other.
        String codeVerifier = pkce.getVerifier();

        // Make the Token Exchange Request
        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.setClientId(clientId);
        tokenRequest.setScope(scope);
        tokenRequest.setRedirectUri(redirectUri);
        tokenRequest.setCode(code);
        tokenRequest.setTokenEndpoint(tokenEndpoint);
        tokenRequest.setCodeVerifier(codeVerifier);
        return tokenClient.exchangeAuthCode(tokenRequest);
    }

    private String generateState() {
        // Thirty-two random bytes encode to a 43-character URL-safe Base64 string without padding,
        // which fits in a query parameter as is.
        byte[] randomBytes = new byte[32];
        new SecureRandom().nextBytes(randomBytes);
        return Base64.encodeBase64URLSafeString(randomBytes);
    }
    
    /**
     * Lets try-with-resources stop the callback server, waiting up to 10 seconds for it.
     */
    @Override
    public void close() throws Exception {
        // Stop server
        callbackServer.stop(10, TimeUnit.SECONDS);
    }
}
