/*
 * Keeps the outbound proxy settings (protocol, host, port and an on/off flag) together with an
 * optional separate proxy configuration for the license manager, all in one named settings
 * section. Scalar getters use getOrCreate with a fallback drawn from AppPreferences. The
 * license-manager config is stored as a map and rebuilt with LicenseManagerProxy.fromMap. Setters
 * read the old value, write the new one, then notify listeners, and getProxyConfig and getProxy
 * combine the scalar values into objects for connection code.
 */
package t3.utils.settings.groups;

import java.beans.PropertyChangeSupport;
import java.net.Proxy;
import java.util.Map;
import java.util.function.Function;

import t3.common.licensing.proxy.LicenseManagerProxy;
import t3.utils.net.ProxyConfig;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.settings.AppPreferences;
import t3.utils.settings.groups.observable.ObservableSettings;

public class ProxySettings implements ObservableSettings {

    public static final String KEY_PROXY_PROTOCOL = "proxyProtocol";
    public static final String KEY_PROXY_HOST = "proxyHost";
    public static final String KEY_PROXY_PORT = "proxyPort";
    public static final String KEY_PROXY_ENABLED = "proxyEnabled";
    public static final String KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER = "useDifferentProxyConfigForLicenseManager";
    public static final String KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER = "proxyConfigForLicenseManagerV2";
    static final String SETTINGS_NAME = "proxySettings";

    private static final Object LOCK = new Object();
    private static volatile ProxySettings instance;

    private final SettingsSection store;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    private ProxySettings() {
        this.store = new SettingsSection(SETTINGS_NAME);
    }

    /**
     * This constructor is package-private, so code in this package can build an instance on a
     * given backend without touching the shared one.
     */
    ProxySettings(SettingsBackend source) {
        this.store = new SettingsSection(source, SETTINGS_NAME);
    }

    public static ProxySettings getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ProxySettings();
                }
            }
        }
        return instance;
    }

    /**
     * Swaps the shared instance; anything already holding the previous one keeps using its store
     * and listeners.
     */
    public static void initialize(SettingsBackend source) {
        synchronized (LOCK) {
            instance = new ProxySettings(source);
        }
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return this.changes;
    }

    public ProxyProtocol getProxyProtocol() {
        // The fallback takes the protocol from the ProxyConfig held by AppPreferences; host and
        // port below follow the same path.
        return this.store.getOrCreate(KEY_PROXY_PROTOCOL, ProxyProtocol.class,
                (Function<AppPreferences, ProxyProtocol>) p -> p.getProxyConfig().getProtocol());
    }

    public void setProxyProtocol(ProxyProtocol proxyProtocol) {
        ProxyProtocol oldProtocol = getProxyProtocol();
        this.store.put(KEY_PROXY_PROTOCOL, proxyProtocol);
        notifyChange(KEY_PROXY_PROTOCOL, oldProtocol, proxyProtocol);
    }

    public String getProxyHost() {
        return this.store.getOrCreate(KEY_PROXY_HOST, String.class,
                (Function<AppPreferences, String>) p -> p.getProxyConfig().getHost());
    }

    public void setProxyHost(String proxyHost) {
        String oldHost = getProxyHost();
        this.store.put(KEY_PROXY_HOST, proxyHost);
        notifyChange(KEY_PROXY_HOST, oldHost, proxyHost);
    }

    public int getProxyPort() {
        // The Integer from getOrCreate is unboxed to int on return.
        return this.store.getOrCreate(KEY_PROXY_PORT, Integer.class,
                (Function<AppPreferences, Integer>) p -> p.getProxyConfig().getPort());
    }

    public void setProxyPort(int proxyPort) {
        // The old port is read before put so that notifyChange gets both the previous and the new
        // port.
        int oldPort = getProxyPort();
        this.store.put(KEY_PROXY_PORT, proxyPort);
        notifyChange(KEY_PROXY_PORT, oldPort, proxyPort);
    }

    public boolean isProxyEnabled() {
        return this.store.getOrCreate(KEY_PROXY_ENABLED, Boolean.class,
                (Function<AppPreferences, Boolean>) AppPreferences::isProxyEnabled);
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        boolean oldValue = isProxyEnabled();
        this.store.put(KEY_PROXY_ENABLED, proxyEnabled);
        notifyChange(KEY_PROXY_ENABLED, oldValue, proxyEnabled);
    }

    public boolean isUseDifferentProxyConfigForLicenseManager() {
        // This passes the primitive boolean.class rather than Boolean.class and casts the result
        // to boolean, which unboxes it.
        return (boolean) this.store.getOrCreate(KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER, boolean.class,
                (Function<AppPreferences, Boolean>) AppPreferences::isUseDifferentProxyConfigForLicenseManager);
    }
    public void setUseDifferentProxyConfigForLicenseManager(boolean value) {
        boolean oldValue = isUseDifferentProxyConfigForLicenseManager();
        this.store.put(KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER, value);
        notifyChange(KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER, oldValue, value);
    }

    public LicenseManagerProxy getProxyConfigForLicenseManager() {
        // The fallback turns the AppPreferences LicenseManagerProxy into a map so both sources
        // share the fromMap path. A null map gives a new default LicenseManagerProxy.
        Map map = (Map) this.store.getOrCreate(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER, Map.class,
                (Function<AppPreferences, Map>) p -> p.getProxyConfigForLicenseManager().toMap());
        return null == map ? new LicenseManagerProxy() : LicenseManagerProxy.fromMap(map);
    }

    public void setProxyConfigForLicenseManager(LicenseManagerProxy proxyConfig) {
        LicenseManagerProxy oldValue = getProxyConfigForLicenseManager();
        this.store.put(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER, proxyConfig.toMap());
        // Listeners get the maps produced by toMap, not the proxy objects.
        notifyChange(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER, oldValue.toMap(), proxyConfig.toMap());
    }

    /**
     * Builds a new ProxyConfig on every call from the three stored values, without checking
     * whether proxying is enabled.
     */
    public ProxyConfig getProxyConfig() {
        return new ProxyConfig(getProxyProtocol(), getProxyHost(), getProxyPort());
    }

    /**
     * When proxying is switched off, this returns Proxy.NO_PROXY, a direct connection, whatever
     * host and port are stored. Otherwise it returns the Proxy built by ProxyConfig.
     */
    public Proxy getProxy() {
        return isProxyEnabled() ? getProxyConfig().getProxy() : Proxy.NO_PROXY;
    }

}
