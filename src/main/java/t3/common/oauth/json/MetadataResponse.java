/*
 * Jackson binding for a provider metadata document. It reads the authorization, token and device
 * authorization endpoints and the supported scopes, and ignores every other field. Any field
 * missing from the JSON stays null.
 */
package t3.common.oauth.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetadataResponse
{
    @JsonProperty("authorization_endpoint")
    private String authorizationEndpoint;

    @JsonProperty("token_endpoint")
    private String tokenEndpoint;

    @JsonProperty("device_authorization_endpoint")
    private String deviceAuthorizationEndpoint;

    /**
     * Bound from a JSON array of strings.
     */
    @JsonProperty("scopes_supported")
    private String[] scopesSupported;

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

    public String getDeviceAuthorizationEndpoint()
    {
        return this.deviceAuthorizationEndpoint;
    }
}
