/*
 * Holds one combination of proxy settings as plain mutable fields: the general proxy config,
 * whether it is active, and whether the licence manager uses a proxy of its own, which lives in a
 * LicenseManagerProxy owned by this object.
 */
package t3.utils.settings;

import t3.common.licensing.proxy.LicenseManagerProxy;
import t3.utils.net.ProxyConfig;

/**
 * A detached copy of the proxy settings, which the licence diagnostic varies to try each setup.
 */
public class ProxySettingsSnapshot {

    private ProxyConfig proxyConfig;
    private boolean proxyActive;
    private boolean useDifferentProxyConfigForLicenseManager;
    /**
     * Created once and never replaced; the getter hands out this same instance, so callers change
     * the licence manager proxy in place.
     */
    private final LicenseManagerProxy proxyConfigForLicenseManager = new LicenseManagerProxy();

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    public void setProxyConfig(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
    }

    public boolean isProxyActive() {
        return proxyActive;
    }

    public void setProxyActive(boolean proxyActive) {
        this.proxyActive = proxyActive;
    }

    public boolean isUseDifferentProxyConfigForLicenseManager() {
        return useDifferentProxyConfigForLicenseManager;
    }

    public void setUseDifferentProxyConfigForLicenseManager(boolean value) {
        this.useDifferentProxyConfigForLicenseManager = value;
    }

    public LicenseManagerProxy getProxyConfigForLicenseManager() {
        return proxyConfigForLicenseManager;
    }

    @Override
    public String toString() {
        // A null config prints as none, and for the basic auth username only whether it is
        // non-empty is shown, never the name itself.
        return "proxyActive=" + proxyActive
                + ", proxy=" + (proxyConfig == null ? "none" : proxyConfig.getHost() + ":" + proxyConfig.getPort())
                + ", separateLicenseManagerProxy=" + useDifferentProxyConfigForLicenseManager
                + ", licenseManager=" + proxyConfigForLicenseManager.toMap().get("selectionMethod")
                + ", basicAuthUsername set=" + !proxyConfigForLicenseManager.getBasicAuthUsername().isEmpty();
    }
}
