/*
 * Runs the OAuth device authorization flow for a MongoDB OIDC callback: it reads the issuer,
 * client id and extra scopes from the context, fetches the provider's discovery document, requests
 * a device code, shows the verification URI and user code in a dialog, and polls the token
 * endpoint until tokens arrive. Each failure along the way is returned as a TokenSet carrying an
 * error message rather than thrown, so callers check the result instead of catching.
 */
package t3.common.oidc;

import com.mongodb.MongoCredential;

import t3.common.oauth.DeviceCode;
import t3.common.oauth.PollError;
import t3.common.oauth.PollStatus;
import t3.common.oauth.ProviderMetadata;
import t3.common.oauth.TokenSet;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

public class DeviceFlowAuthenticator extends BaseOidcAuthenticator {

  private final OidcHttpClient httpClient;

  public DeviceFlowAuthenticator(OidcHttpClient httpClient) {
    this.httpClient = httpClient;
  }

  public TokenSet authenticate(final MongoCredential.OidcCallbackContext context) {

    MongoCredential.IdpInfo idpInfo = context.getIdpInfo();
    String clientId = idpInfo.getClientId();
    String issuer = idpInfo.getIssuer();
    List<String> requestScopes = idpInfo.getRequestScopes();

    Logger.info("OIDC additional request scopes: " + requestScopes);

    String discoveryUrl = OidcUrls.buildDiscoveryUrl(issuer);
    ProviderMetadata metadata = httpClient.fetchDiscovery(discoveryUrl);

    // A discovery error stops the flow before any device code is requested, and its message is
    // wrapped unchanged.
    if (metadata.getError() != null) return new TokenSet(metadata.getError());

    // buildScope, inherited from BaseOidcAuthenticator, turns the requested scopes and the
    // metadata into the scope string sent with the device code request.
    String scope = buildScope(requestScopes, metadata);

    String deviceAuthEndpoint = metadata.getDeviceAuthorizationEndpoint();
    OidcResult<DeviceCode, String> result = httpClient.requestDeviceCode(clientId, scope, deviceAuthEndpoint);

    if (result.isFailure()) return new TokenSet(result.getError());

    DeviceCode deviceCode = result.getSuccessValue();
    Duration interval = deviceCode.getInterval();
    String deviceCodeValue = deviceCode.getDeviceCode();
    String tokenEndpoint = metadata.getTokenEndpoint();
    String verificationUri = deviceCode.getVerificationUri();
    String userCode = deviceCode.getUserCode();

    DeviceCodeDialog deviceCodeDialog = new DeviceCodeDialog();
    deviceCodeDialog.showDeviceCode(verificationUri, userCode);

    // Blocks the calling thread until polling ends; the dialog is then closed whichever TokenSet
    // comes back, because pollForToken turns timeouts, interrupts and exceptions into error
    // TokenSets instead of throwing.
    TokenSet tokens = pollForToken(clientId, deviceCodeValue, tokenEndpoint, interval, defaultTimeout());
    deviceCodeDialog.close();

    return tokens;
  }

  // Polls the token endpoint every interval until the user has authorized the device or the timeout passes.
  private TokenSet pollForToken(
      String clientId,
      String deviceCode,
      String tokenEndpoint,
      Duration interval,
      Duration timeout) {
    try {
      long deadline = System.nanoTime() + timeout.toNanos();
      // The first poll goes out only after one full interval, so with a 5 second interval requests
      // are sent at about 5, 10, 15 seconds and so on until the deadline.
      TimeUnit.MILLISECONDS.sleep(interval.toMillis());
      while (System.nanoTime() < deadline) {
        OidcResult<TokenSet, PollError> result = httpClient.pollDeviceToken(clientId, deviceCode, tokenEndpoint);

        if (result.isSuccess()) {
          return result.getSuccessValue();
        }

        PollError error = result.getError();
        // Only AUTHORIZATION_PENDING keeps the loop going; any other status ends polling with that
        // error's description.
        if (error.getStatus() != PollStatus.AUTHORIZATION_PENDING) {
          Logger.warn(error.getStatus());
          return new TokenSet(error.getDescription());
        }

        Logger.warn("OIDC Device auth flow - AUTHORIZATION_PENDING");
        TimeUnit.MILLISECONDS.sleep(interval.toMillis());
      }
      // Reached once a sleep after a pending response carries past the deadline.
      return new TokenSet("Response from the IDP timed out.");
    } catch (InterruptedException e) {
      Logger.warn("Operation canceled by user");
      return new TokenSet("Operation canceled by user");
    } catch (Exception e) {
      Logger.error(e);
      return new TokenSet(e.getMessage());
    }
  }
}
