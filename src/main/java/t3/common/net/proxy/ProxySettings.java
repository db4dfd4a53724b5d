package t3.common.net.proxy;

import java.net.InetSocketAddress;

import com.azure.core.http.ProxyOptions;

import t3.utils.proxy.ProxyProtocol;

/**
 * The proxy of the Preferences' proxy settings, as the AI clients take it.
 */
public class ProxySettings {

    private final t3.utils.settings.groups.ProxySettings settings = t3.utils.settings.groups.ProxySettings.getInstance();

    /** Null when no proxy is enabled. */
    public ProxyOptions getProxyOptions() {
        if (!settings.isProxyEnabled()) {
            return null;
        }
        // Only SOCKS maps to SOCKS5; every other protocol is sent as an HTTP proxy.
        ProxyOptions.Type type = settings.getProxyProtocol() == ProxyProtocol.SOCKS ? ProxyOptions.Type.SOCKS5 : ProxyOptions.Type.HTTP;
        // InetSocketAddress tries to resolve the host name here. An unresolved host still gives an
        // address, marked unresolved.
        return new ProxyOptions(type, new InetSocketAddress(settings.getProxyHost(), settings.getProxyPort()));
    }
}
