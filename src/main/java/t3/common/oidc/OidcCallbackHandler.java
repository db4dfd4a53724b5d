/*
 * Entry point for MongoDB OIDC callbacks: the first overload obtains new tokens, using the device
 * flow when the context is retryable and the OidcAuthenticator otherwise, and the second exchanges
 * a refresh token at the token endpoint found through discovery. Both share one OidcHttpClient and
 * report invalid contexts and exceptions as TokenSet error messages instead of throwing.
 */
package t3.common.oidc;

import com.mongodb.MongoCredential;

import t3.common.oauth.ProviderMetadata;
import t3.common.oauth.TokenSet;

import org.pmw.tinylog.Logger;

public class OidcCallbackHandler {

  private final OidcHttpClient httpClient = new OidcHttpClient();

  public TokenSet authenticate(final RetryableCallbackContext context) {
    try {
      if (context == null || context.getIdpInfo() == null) {
        return new TokenSet("Not valid OidcCallbackContext: " + context);
      }
      if (context.isRetryable()) {
        return new DeviceFlowAuthenticator(httpClient).authenticate(context);
      }
      // The authenticator is AutoCloseable and is closed as soon as authenticate returns or
      // throws; the restricted-network flag is passed on from the context.
      try (OidcAuthenticator authenticator = new OidcAuthenticator(httpClient, context.isRestrictedNetwork())) {
        return authenticator.authenticate(context);
      }
    } catch (Exception e) {
      Logger.error(e);
      return new TokenSet(e.getMessage());
    }
  }

  public TokenSet authenticate(final String refreshToken, final MongoCredential.OidcCallbackContext context) {

    try {
      if (context == null || context.getIdpInfo() == null) {
        return new TokenSet("Not valid OidcCallbackContext: " + context);
      }

      MongoCredential.IdpInfo idpInfo = context.getIdpInfo();
      String clientId = idpInfo.getClientId();
      String discoveryUrl = OidcUrls.buildDiscoveryUrl(idpInfo.getIssuer());
      ProviderMetadata metadata = httpClient.fetchDiscovery(discoveryUrl);

      if (metadata.getError() != null) return new TokenSet(metadata.getError());

      // This path opens no browser or dialog; it needs only the client id, the refresh token and
      // the discovered token endpoint.
      return httpClient.refreshToken(clientId, refreshToken, metadata.getTokenEndpoint());
    } catch (Exception e) {
      Logger.error(e);
      return new TokenSet(e.getMessage());
    }
  }
}
