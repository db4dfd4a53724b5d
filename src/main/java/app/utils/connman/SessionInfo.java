package app.utils.connman;

/**
 * The outcome of a replica set discovery: the connection settings, whether discovery succeeded and
 * the discovery connection (null when it failed); every field is assigned once in the constructor.
 */
public class SessionInfo {
    final ConnectionContext settings;

    private final boolean verified;
    private final ConnectionInfo discoveredConnection;

    public SessionInfo(ConnectionContext settings, boolean verified, ConnectionInfo discoveredConnection) {
        this.settings = settings;
        this.verified = verified;
        this.discoveredConnection = discoveredConnection;
    }

    public boolean getVerified() {
        return verified;
    }

    public ConnectionInfo getDiscoveredConnection() {
        return discoveredConnection;
    }
}
