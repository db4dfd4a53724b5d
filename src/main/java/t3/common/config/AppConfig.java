package t3.common.config;

/**
 * The addresses of the vendor's services that the program talks to: the License Portal, the
 * account sign-in server and the page that the account sign-in returns through.
 * <p>
 * All of them sit under one base address, which the system property {@code dataman.services.url}
 * changes (for example {@code -Ddataman.services.url=http://127.0.0.1:8470} for the stand-ins in
 * {@code stubs/}).
 */
public enum AppConfig {
    INSTANCE;

    public static final String SERVICES_URL_PROPERTY = "dataman.services.url";
    private static final String DEFAULT_SERVICES_URL = "https://services.vendor.example";

    public String getServicesUrl() {
        String url = System.getProperty(SERVICES_URL_PROPERTY, DEFAULT_SERVICES_URL);
        // Only one trailing slash is dropped, so the paths appended below do not double it; a
        // value ending in "//" still ends in "/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getLicensePortalApiUrl() {
        return getServicesUrl() + "/license-portal/api";
    }

    /** The account sign-in server's host (and port), which the sign-in reaches over https. */
    public String getAccountDomain() {
        // The raw authority keeps any port given in the property. A value without a scheme has no
        // authority, so null comes back, and malformed text throws IllegalArgumentException.
        return java.net.URI.create(getServicesUrl()).getRawAuthority();
    }

    /** The page that the account sign-in returns to, which hands the login code to the program. */
    public String getAccountObtainUrl() {
        return getServicesUrl() + "/obtain";
    }
}
