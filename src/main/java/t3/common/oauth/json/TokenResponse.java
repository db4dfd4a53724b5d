/*
 * Jackson binding for a token endpoint reply, with unknown fields ignored. Missing tokens stay
 * null and missing lifetimes stay 0, so an absent expires_in cannot be told apart from zero.
 */
package t3.common.oauth.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse
{
    @JsonProperty("id_token")
    private String idToken;

    @JsonProperty("refresh_token")
    private String refreshToken;

    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("expires_in")
    private int expiresIn;

    /**
     * Read from its own key, separate from expires_in.
     */
    @JsonProperty("ext_expires_in")
    private int extExpiresIn;

    public String getAccessToken()
    {
        return this.accessToken;
    }

    public int getExpiresIn()
    {
        return this.expiresIn;
    }

    public String getRefreshToken()
    {
        return this.refreshToken;
    }

    public String getIdToken()
    {
        return this.idToken;
    }

    public int getExtExpiresIn()
    {
        return this.extExpiresIn;
    }
}
