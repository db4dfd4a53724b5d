/*
 * Holds a device authorization grant in the app's form. fromResponse copies each field of a
 * DeviceCodeResponse and converts the polling interval from whole seconds into a Duration.
 * expiresIn stays the response's plain int. The setters allow the same object to be built by hand.
 */
package t3.common.oauth;

import java.time.Duration;

import t3.common.oauth.json.DeviceCodeResponse;

public class DeviceCode
{
    private String userCode;
    private String deviceCode;
    private String verificationUri;
    private int expiresIn;
    /**
     * The wait between polls, as a Duration rather than raw seconds.
     */
    private Duration interval;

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

    public Duration getInterval()
    {
        return this.interval;
    }

    public void setUserCode(String userCode)
    {
        this.userCode = userCode;
    }

    public void setDeviceCode(String deviceCode)
    {
        this.deviceCode = deviceCode;
    }

    public void setVerificationUri(String verificationUri)
    {
        this.verificationUri = verificationUri;
    }

    public void setExpiresIn(int expiresIn)
    {
        this.expiresIn = expiresIn;
    }

    public void setInterval(Duration interval)
    {
        this.interval = interval;
    }

    public static DeviceCode fromResponse(DeviceCodeResponse response)
    {
        DeviceCode result = new DeviceCode();

        result.setDeviceCode(response.getDeviceCode());
        // For example, an interval of 5 becomes PT5S. A response without the field yields 0, which
        // gives Duration.ZERO.
        result.setInterval(Duration.ofSeconds(response.getInterval()));
        result.setExpiresIn(response.getExpiresIn());
        result.setVerificationUri(response.getVerificationUri());
        result.setUserCode(response.getUserCode());

        return result;
    }
}
