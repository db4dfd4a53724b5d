/*
 * Jackson binding for a device authorization response. Unknown fields are ignored, and
 * verification_url is accepted as an alias for verification_uri. Ints missing from the JSON stay
 * 0.
 */
package t3.common.oauth.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceCodeResponse
{
    @JsonProperty("user_code")
    private String userCode;

    @JsonProperty("device_code")
    private String deviceCode;

    @JsonProperty("verification_uri")
    @JsonAlias("verification_url")
    private String verificationUri;

    @JsonProperty("expires_in")
    private int expiresIn;

    /**
     * Whole seconds; DeviceCode turns this into a Duration.
     */
    @JsonProperty("interval")
    private int interval;

    public String getUserCode()
    {
        return this.userCode;
    }

    public String getDeviceCode()
    {
        return this.deviceCode;
    }

    public String getVerificationUri()
    {
        return this.verificationUri;
    }

    public int getExpiresIn()
    {
        return this.expiresIn;
    }

    public int getInterval()
    {
        return this.interval;
    }
}
