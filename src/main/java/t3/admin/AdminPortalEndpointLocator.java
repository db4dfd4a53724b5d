/*
 * Works out which admin portal endpoint to use. discover first reads a value from the Windows
 * registry and keeps it only if it passes URL validation, marking it as found. Otherwise it falls
 * back to the endpoint stored in AdminPortalSettings and leaves found false. The endpoint can also
 * be set directly, and one shared instance is created lazily on the first getInstance call.
 */
package t3.admin;

import org.apache.commons.validator.routines.UrlValidator;
import org.pmw.tinylog.Logger;

import t3.utils.Platform;
import t3.utils.registry.WindowsRegistry;

public class AdminPortalEndpointLocator {

    public static final String ENDPOINT_KEY = "AdminPortalEndpoint";

    String endpoint = null;
    boolean found = false;

    private static AdminPortalEndpointLocator instance = null;

    private AdminPortalEndpointLocator() {
    }

    public static AdminPortalEndpointLocator getInstance() {
        if (instance == null) {
            instance = new AdminPortalEndpointLocator();
        }
        return instance;
    }

    public boolean hasEndpoint() {
        return this.endpoint != null;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public boolean isFound() {
        return found;
    }

    public void discover() {
        endpoint = this.readRegistryEndpoint();
        if (endpoint != null) {
            // found is set only when the registry supplied a valid URL, and no later discover call
            // sets it back to false.
            found = true;
        } else {
            endpoint = this.getDefaultEndpoint();
        }
    }

    private String getDefaultEndpoint() {
        return AdminPortalSettings.getInstance().getEndpoint();
    }

    private String readRegistryEndpoint() {
        String value = null;
        // On other platforms the registry is never read and null comes back, so discover always
        // takes the settings fallback there.
        if (Platform.isWindows()) {

            value = WindowsRegistry.readValue(ENDPOINT_KEY);

            UrlValidator urlValidator = new UrlValidator();
            // A registry value that is present but fails URL validation is treated the same as an
            // absent one.
            if (value != null && urlValidator.isValid(value)) {
                Logger.info("Admin portal endpoint found: " + value);
                return value;
            }
        }
        return null;
    }

}
