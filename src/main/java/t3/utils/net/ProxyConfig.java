package t3.utils.net;

import java.net.InetSocketAddress;
import java.net.Proxy;

import t3.utils.proxy.ProxyProtocol;

/**
 * A proxy as the user configured it: protocol, host and port.
 */
public class ProxyConfig {

    private final ProxyProtocol protocol;
    private final String host;
    private final int port;

    public ProxyConfig(ProxyProtocol protocol, String host, int port) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    public ProxyProtocol getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * The proxy to open connections through; no proxy when no host is set.
     */
    public Proxy getProxy() {
        if (host == null || host.isBlank()) {
            return Proxy.NO_PROXY;
        }
        // HTTP is assumed when no protocol is set.
        Proxy.Type type = protocol == null ? Proxy.Type.HTTP : protocol.getType();
        // Unresolved, so no DNS lookup happens here. A port outside 0 to 65535 throws.
        return new Proxy(type, InetSocketAddress.createUnresolved(host, port));
    }
}
