/*
 * Outcome of a token fetch: either the three tokens and their lifetime, or an error message.
 * hasError checks only whether a message is present. A success result therefore leaves the message
 * null, and an error result leaves the tokens null and expiresIn at zero.
 */
package t3.common.oidc;

public class TokenResult {
    private String idToken;
    private String accessToken;
    private String refreshToken;
    private int expiresIn;
    private String errorMessage;

    public TokenResult(String idToken, String accessToken, String refreshToken, int expiresIn) {
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    public TokenResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean hasError() {
        return this.errorMessage != null;
    }

    public String getError() {
        return this.errorMessage;
    }
    
    public int getExpiresIn() {
        return expiresIn;
    }
    
    public String getIdToken() {
        return idToken;
    }
}
