package t3.dataman.gui.banner;

import t3.common.config.AppConfig;

/**
 * Where the push notice server is: the system property {@code dataman.push.url} (for example
 * {@code http://127.0.0.1:8471} for the stand-in in {@code stubs/}), else under the vendor
 * services' address.
 */
public enum PushConfig {
    INSTANCE;

    public static final String PUSH_URL_PROPERTY = "dataman.push.url";

    public String getPushNotificationsApiUrl() {
        String url = System.getProperty(PUSH_URL_PROPERTY,
                AppConfig.INSTANCE.getServicesUrl() + "/push-notifications/api");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
