package t3.utils.connman.driver;

/**
 * The SSL/TLS protocol version a connection asks for.
 */
public enum ConnectionProtocol {
    TLS("TLS"),
    TLS_V1_2("TLSv1.2"),
    TLS_V1_3("TLSv1.3");

    private final String protocol;

    ConnectionProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * The version for a protocol name such as "TLSv1.2"; null for null or an unknown name.
     */
    public static ConnectionProtocol fromProtocol(String protocol) {
        for (ConnectionProtocol p : values()) {
            // equalsIgnoreCase(null) is false, so null gives null; "tlsv1.3" matches TLS_V1_3.
            if (p.protocol.equalsIgnoreCase(protocol)) {
                return p;
            }
        }
        return null;
    }
}
