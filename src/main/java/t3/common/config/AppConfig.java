package t3.common.config;

/**
 * The addresses of the vendor's services that the program talks to: the License Portal, the
 * account sign-in server and the web pages that the account sign-in returns through.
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
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getLicensePortalApiUrl() {
        return getServicesUrl() + "/license-portal/api";
    }
}
