/*
 * Provider configuration in the app's form. It is either filled through setters after the no-arg
 * constructor, or built with an error message, in which case every endpoint and the scopes stay
 * null.
 */
package t3.common.oauth;

public class ProviderMetadata
{
    private String error;
    private String authorizationEndpoint;
    private String deviceAuthorizationEndpoint;
    private String tokenEndpoint;
    /**
     * Kept as the array passed in, without copying.
     */
    private String[] scopesSupported;

    public ProviderMetadata()
    {

    }

    /**
     * Callers can check getError for null to tell a usable instance from a failed lookup.
     */
    public ProviderMetadata(String error)
    {
        this.error = error;
    }

    public void setAuthorizationEndpoint(String authorizationEndpoint)
    {
        this.authorizationEndpoint = authorizationEndpoint;
    }

    public void setDeviceAuthorizationEndpoint(String deviceAuthorizationEndpoint)
    {
        this.deviceAuthorizationEndpoint = deviceAuthorizationEndpoint;
    }

    public void setTokenEndpoint(String tokenEndpoint)
    {
        this.tokenEndpoint = tokenEndpoint;
    }

    public void setScopesSupported(String[] scopesSupported)
    {
        this.scopesSupported = scopesSupported;
    }

    public String getDeviceAuthorizationEndpoint()
    {
        return this.deviceAuthorizationEndpoint;
    }

    public String getError()
    {
        return this.error;
    }

    public String getAuthorizationEndpoint()
    {
        return this.authorizationEndpoint;
    }

    public String getTokenEndpoint()
    {
        return this.tokenEndpoint;
    }

    public String[] getScopesSupported()
    {
        return this.scopesSupported;
    }
}
