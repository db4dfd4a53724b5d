package app.utils.connman;

/**
 * Immutable pairing of connection settings with a verified flag and a provider; every field is
 * assigned once in the constructor.
 */
public class SessionInfo {
    final ConnectionContext settings;

    private final boolean verified;
    private final ConnectionInfo provider;

    public SessionInfo(ConnectionContext settings, boolean verified, ConnectionInfo provider) {
        this.settings = settings;
        this.verified = verified;
        this.provider = provider;
    }

    public boolean getVerified() {
        return verified;
    }

    public ConnectionInfo getProvider() {
        return provider;
    }
}
