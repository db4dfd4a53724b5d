/*
 * Picks the proxy and proxy credentials for a License Portal client from a snapshot of the proxy
 * settings, in three cases checked in order. If the License Portal has its own proxy settings,
 * they win, with either no proxy or the system's choice. Otherwise an active general proxy is used
 * without credentials. In every other case the connection is direct.
 */
package t3.common.config.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

import t3.common.config.AppConfig;
import t3.common.licensing.proxy.LicenseManagerProxy;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.settings.ProxySettingsSnapshot;

/**
 * Turns proxy settings into the connection settings of a License Portal client.
 */
public final class ConnectionConfigFactory {

    private ConnectionConfigFactory() {
    }

    public static ConnectionConfig create(ProxySettingsSnapshot settings) {
        LicenseManagerProxy licenseManagerProxy = settings.getProxyConfigForLicenseManager();
        // Only this case passes on basic-authentication credentials, taken from the License
        // Portal's own settings.
        if (settings.isUseDifferentProxyConfigForLicenseManager()) {
            // Any selection method other than NO_PROXY falls through to the system's proxy
            // selection.
            Proxy proxy = licenseManagerProxy.getSelectionMethod() == ProxySelectionMethod.NO_PROXY
                    ? Proxy.NO_PROXY
                    : systemProxy();
            return new ConnectionConfig(proxy, licenseManagerProxy.getBasicAuthUsername(),
                    licenseManagerProxy.getBasicAuthPassword());
        }
        // A general proxy that is switched on but has no configuration falls through to a direct
        // connection.
        if (settings.isProxyActive() && settings.getProxyConfig() != null) {
            return new ConnectionConfig(settings.getProxyConfig().getProxy(), null, null);
        }
        return new ConnectionConfig(Proxy.NO_PROXY, null, null);
    }

    /**
     * The proxy that the system's proxy selection picks for the License Portal.
     */
    private static Proxy systemProxy() {
        // With no default selector installed, the connection goes direct.
        ProxySelector selector = ProxySelector.getDefault();
        if (selector == null) {
            return Proxy.NO_PROXY;
        }
        // The selector is asked about the License Portal API address itself, so rules tied to that
        // host apply.
        List<Proxy> proxies = selector.select(URI.create(AppConfig.INSTANCE.getLicensePortalApiUrl()));
        // Only the first entry is used. A list holding an HTTP proxy followed by DIRECT gives the
        // HTTP proxy, and an empty list gives a direct connection.
        return proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
    }

    /**
     * The connection settings of one License Portal client: the proxy to go through, and the
     * basic-authentication credentials for it, if any.
     */
    public static final class ConnectionConfig {
        private final Proxy proxy;
        private final String proxyUsername;
        /**
         * Null whenever the proxy needs no basic authentication, which is always the case outside
         * the License Portal's own settings.
         */
        private final PasswordCredential proxyPassword;

        public ConnectionConfig(Proxy proxy, String proxyUsername, PasswordCredential proxyPassword) {
            this.proxy = proxy;
            this.proxyUsername = proxyUsername;
            this.proxyPassword = proxyPassword;
        }

        public Proxy getProxy() {
            return proxy;
        }

        public String getProxyUsername() {
            return proxyUsername;
        }

        public PasswordCredential getProxyPassword() {
            return proxyPassword;
        }
    }
}
