/*
 * Token result in the app's form. It carries either a set of tokens with lifetimes or an error
 * string. hasError tests only whether error is non-null, and the int lifetimes default to 0 when
 * never set.
 */
package t3.common.oauth;

public class TokenSet
{
    private String error;
    private String accessToken;

    private int expiresIn;
    /**
     * Set separately from expiresIn; the class does no arithmetic on either value.
     */
    private int extExpiresIn;

    private String refreshToken;
    private String idToken;

    public TokenSet()
    {
    }

    /**
     * Leaves every token null.
     */
    public TokenSet(String error)
    {
        this.error = error;
    }

    public String getError()
    {
        return this.error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    public String getAccessToken()
    {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public int getExpiresIn()
    {
        return this.expiresIn;
    }

    public void setExpiresIn(int expiresIn)
    {
        this.expiresIn = expiresIn;
    }

    public int getExtExpiresIn()
    {
        return this.extExpiresIn;
    }

    public void setExtExpiresIn(int extExpiresIn)
    {
        this.extExpiresIn = extExpiresIn;
    }

    public String getRefreshToken()
    {
        return this.refreshToken;
    }

    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    public String getIdToken()
    {
        return this.idToken;
    }

    public void setIdToken(String idToken)
    {
        this.idToken = idToken;
    }

    public boolean hasError()
    {
        // setError(null) clears the error state.
        return this.error != null;
    }
}
