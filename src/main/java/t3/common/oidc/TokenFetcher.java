/*
 * Turns a driver callback into a TokenResult. When the context carries a refresh token, it tries a
 * silent refresh first and falls back to full authentication if that returns an error. Exceptions
 * from either path are logged and returned as an error result instead of being thrown.
 */
package t3.common.oidc;

import org.pmw.tinylog.Logger;

import t3.common.oauth.TokenSet;

public class TokenFetcher {

    private final OidcCallbackHandler tokenService;

    public TokenFetcher() {
        this.tokenService = new OidcCallbackHandler();
    }

    public TokenFetcher(OidcCallbackHandler tokenService) {
        this.tokenService = tokenService;
    }

    public TokenResult fetchToken(RetryableCallbackContext callbackContext) {
        TokenSet token;
        try {
            String refreshToken = callbackContext.getRefreshToken();
            if (refreshToken != null) {
                // A refresh error is only logged, and control falls through to full
                // authentication. An exception here skips the fallback and goes straight to the
                // catch block.
                token = tokenService.authenticate(refreshToken, callbackContext);
                if (!token.hasError()) {
                    return new TokenResult(token.getIdToken(), token.getAccessToken(), token.getRefreshToken(), token.getExpiresIn());
                }
                Logger.error("Refresh token process finished with error: " + token.getError());
            }
            token = tokenService.authenticate(callbackContext);
            if (token.hasError()) {
                return new TokenResult(token.getError());
            } else {
                return new TokenResult(token.getIdToken(), token.getAccessToken(), token.getRefreshToken(), token.getExpiresIn());
            }
        } catch (Exception e) {
            Logger.error(e);
            return new TokenResult(e.getMessage());
        }
    }
}
