package t3.utils.proxy;

import java.net.Proxy;

/**
 * The kinds of proxy the program can go through.
 */
public enum ProxyProtocol {
    /**
     * Each constant maps to the java.net proxy type that ProxyConfig builds its Proxy with.
     */
    HTTP(Proxy.Type.HTTP),
    SOCKS(Proxy.Type.SOCKS);

    private final Proxy.Type type;

    ProxyProtocol(Proxy.Type type) {
        this.type = type;
    }

    public Proxy.Type getType() {
        return type;
    }
}
