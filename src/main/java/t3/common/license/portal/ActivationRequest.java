package t3.common.license.portal;

/**
 * Asks the License Portal to bind a licence of an account to this device.
 */
public class ActivationRequest {

    private final String accountId;
    private final String deviceId;
    private final String licenseId;

    /**
     * Gson writes these three fields by name into the activation body, so renaming a field changes
     * the JSON sent. Gson leaves null fields out by default.
     */
    public ActivationRequest(String accountId, String deviceId, String licenseId) {
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.licenseId = licenseId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLicenseId() {
        return licenseId;
    }
}
