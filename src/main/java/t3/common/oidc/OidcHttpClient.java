/*
 * Calls the provider's OIDC endpoints through the shared HttpClientProvider2 instance for device
 * code requests, device token polling, discovery, token refresh and authorization code exchange.
 * Each method sends a GET or a form POST and treats any status other than 200 as a failure. It
 * maps the JSON body onto TokenSet, ProviderMetadata, DeviceCode or OidcResult values. Error
 * handling differs by method: the runChecked methods rethrow any exception wrapped in a
 * RuntimeException, while fetchDiscovery and exchangeAuthCode catch everything and return the
 * message as an error value.
 */
package t3.common.oidc;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.common.auth.http.HttpClientProvider2;
import t3.common.auth.http.HttpResponse;
import t3.common.oauth.DeviceCode;
import t3.common.oauth.PollError;
import t3.common.oauth.ProviderMetadata;
import t3.common.oauth.TokenSet;
import t3.common.oauth.json.DeviceCodeResponse;
import t3.common.oauth.json.ErrorResponse;
import t3.common.oauth.json.MetadataResponse;
import t3.common.oauth.json.TokenResponse;
import t3.utils.JsonMapper;

/***
 * OidcHttpClient aims to be a simplified HTTP Client to call OIDC HTTP endpoints.
 */
public class OidcHttpClient {
    public OidcResult requestDeviceCode(String clientId, String scope, String deviceEndpoint) {
        // Returns OidcSuccess holding a DeviceCode on a 200 status and OidcFailure holding a
        // message string otherwise. The raw cast is needed because runChecked returns Object.
        return (OidcResult) UnsafeSupplier.runChecked(() -> {
            Map params = new HashMap();
            params.put("client_id", clientId);
            params.put("scope", scope);
            HttpResponse response = HttpClientProvider2.getInstance().postForm(new URI(deviceEndpoint), params).execute();
            // The body and status are logged here because the failure value keeps only the status
            // message.
            if (response.getStatusCode() != 200) {
                Logger.error("Response body: " + response.getBody());
                Logger.error("Status code: " + response.getStatusCode());
                return new OidcFailure("Failed with response: " + response.getStatusMessage());
            } else {
                DeviceCodeResponse deviceCodeResponse =
                        JsonMapper.fromJson(response.getBody(), DeviceCodeResponse.class);
                return new OidcSuccess(DeviceCode.fromResponse(deviceCodeResponse));
            }
        });
    }

    public OidcResult pollDeviceToken(String clientId, String deviceCode, String tokenEndpoint) {

        // A non-200 response is parsed as a JSON error body, and the resulting PollError goes
        // inside OidcFailure. This differs from the other methods, which keep only the status
        // message.
        return (OidcResult)UnsafeSupplier.runChecked(() -> {
            Map params = new HashMap();
            params.put("client_id", clientId);
            // This is the standard device code grant type, and the device code sent is the one
            // obtained through requestDeviceCode.
            params.put("grant_type", "urn:ietf:params:oauth:grant-type:device_code");
            params.put("device_code", deviceCode);
            HttpResponse response = HttpClientProvider2.getInstance().postForm(new URI(tokenEndpoint), params).execute();
            if (response.getStatusCode() == 200) {
                TokenResponse tokenResponse =
                        JsonMapper.fromJson(response.getBody(), TokenResponse.class);
                // Copies the five token fields one by one. The same mapping appears in
                // refreshToken and exchangeAuthCode, so a new token field has to be added in all
                // three places.
                TokenSet tokenSet = new TokenSet();
                tokenSet.setAccessToken(tokenResponse.getAccessToken());
                tokenSet.setRefreshToken(tokenResponse.getRefreshToken());
                tokenSet.setIdToken(tokenResponse.getIdToken());
                tokenSet.setExpiresIn(tokenResponse.getExpiresIn());
                tokenSet.setExtExpiresIn(tokenResponse.getExtExpiresIn());
                return new OidcSuccess(tokenSet);
            } else {
                ErrorResponse errorResponse =
                        JsonMapper.fromJson(response.getBody(), ErrorResponse.class);
                return new OidcFailure(PollError.fromJson(errorResponse));
            }
        });
    }

    /**
     * Never throws: a non-200 response or any exception returns a ProviderMetadata carrying only an
     * error, which callers must check before using the endpoints.
     */
    public ProviderMetadata fetchDiscovery(String discoveryUrl) {
        try {
            HttpResponse response = HttpClientProvider2.getInstance().get(new URI(discoveryUrl)).execute();
            if (response.getStatusCode() != 200) {
                return new ProviderMetadata("Failed with response: " + response.getStatusMessage());
            } else {
                // Only these four values reach ProviderMetadata. Callers see nothing else from the
                // discovery document.
                MetadataResponse metadataResponse =
                        JsonMapper.fromJson(response.getBody(), MetadataResponse.class);
                ProviderMetadata metadata = new ProviderMetadata();
                metadata.setAuthorizationEndpoint(metadataResponse.getAuthorizationEndpoint());
                metadata.setDeviceAuthorizationEndpoint(metadataResponse.getDeviceAuthorizationEndpoint());
                metadata.setTokenEndpoint(metadataResponse.getTokenEndpoint());
                metadata.setScopesSupported(metadataResponse.getScopesSupported());
                return metadata;
            }
        } catch (Exception e) {
            return new ProviderMetadata(e.getMessage());
        }
    }

    public TokenSet refreshToken(String clientId, String refreshToken, String tokenEndpoint) {
        // Any exception, including a failed URI parse, is thrown wrapped in a RuntimeException. A
        // non-200 status instead returns a TokenSet carrying the status message.
        return (TokenSet) UnsafeSupplier.runChecked(() -> {
            Map params = new HashMap();
            params.put("client_id", clientId);
            params.put("grant_type", "refresh_token");
            params.put("refresh_token", refreshToken);
            HttpResponse response = HttpClientProvider2.getInstance().postForm(new URI(tokenEndpoint), params).execute();
            if (response.getStatusCode() != 200) {
                return new TokenSet("Failed with response: " + response.getStatusMessage());
            } else {
                TokenResponse tokenResponse =
                        JsonMapper.fromJson(response.getBody(), TokenResponse.class);
                TokenSet tokenSet = new TokenSet();
                tokenSet.setAccessToken(tokenResponse.getAccessToken());
                tokenSet.setRefreshToken(tokenResponse.getRefreshToken());
                tokenSet.setIdToken(tokenResponse.getIdToken());
                tokenSet.setExpiresIn(tokenResponse.getExpiresIn());
                tokenSet.setExtExpiresIn(tokenResponse.getExtExpiresIn());
                return tokenSet;
            }
        });
    }

    public TokenSet exchangeAuthCode(TokenRequest tokenRequest) {
        try {
            // Posts the authorization code grant. The provider matches code, redirect_uri and
            // code_verifier against the earlier authorization request.
            Map params = new HashMap();
            params.put("client_id", tokenRequest.getClientId());
            params.put("code", tokenRequest.getCode());
            params.put("redirect_uri", tokenRequest.getRedirectUri());
            params.put("grant_type", "authorization_code");
            params.put("code_verifier", tokenRequest.getCodeVerifier());

            String tokenEndpoint = tokenRequest.getTokenEndpoint();
            HttpResponse response =
                    HttpClientProvider2.getInstance().postForm(new URI(tokenEndpoint), params).execute();
            if (response.getStatusCode() != 200) {
                Logger.error("Failed exchanging Auth code for Token with response: " + response.getStatusMessage());
                Logger.error("Response body: " + response.getBody());
                Logger.error("Status code: " + response.getStatusCode());
                return new TokenSet("Failed with response: " + response.getStatusMessage());
            } else {
                TokenResponse tokenResponse =
                        JsonMapper.fromJson(response.getBody(), TokenResponse.class);
                TokenSet tokenSet = new TokenSet();
                tokenSet.setAccessToken(tokenResponse.getAccessToken());
                tokenSet.setRefreshToken(tokenResponse.getRefreshToken());
                tokenSet.setIdToken(tokenResponse.getIdToken());
                tokenSet.setExpiresIn(tokenResponse.getExpiresIn());
                tokenSet.setExtExpiresIn(tokenResponse.getExtExpiresIn());
                return tokenSet;
            }
        } catch (Exception e) {
            // Every exception, from URI parsing to JSON mapping, becomes an error TokenSet, so
            // this method never throws.
            return new TokenSet(e.getMessage());
        }
    }
}
