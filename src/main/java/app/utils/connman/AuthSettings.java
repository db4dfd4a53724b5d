/*
 * Read-only view of one ConnectionContext's authentication values; every getter forwards to the
 * wrapped context on each call, so results follow the context's current state rather than a
 * snapshot taken at construction.
 */
package app.utils.connman;

/**
 * The authentication values the Authentication tab edits, taken from a connection.
 */
public class AuthSettings {

    private final ConnectionContext context;

    /**
     * The values of a new connection.
     */
    public AuthSettings() {
        // A fresh ConnectionContext supplies the defaults of a new connection.
        this(new ConnectionContext());
    }

    public AuthSettings(ConnectionContext context) {
        this.context = context;
    }

    public AuthMechanismType getAuthMechanism() {
        return context.getAuthMechanism();
    }

    public String getUserDb() {
        return context.getUserDb();
    }

    public String getUsername() {
        return context.getUserName();
    }

    /**
     * Builds a new char array from the credential's string form on every call, so callers get the
     * context's current password each time.
     */
    public char[] getPassword() {
        return context.getPassword().asString().toCharArray();
    }

    public String getKerberosKdc() {
        return context.getKerberosKdc();
    }

    public String getKerberosRealm() {
        return context.getKerberosRealm();
    }

    public String getKerberosServiceName() {
        return context.getKerberosServiceName();
    }

    public boolean isKerberosHostnameCanonicalization() {
        return context.isKerberosHostnameCanonicalization();
    }

    public String getSessionToken() {
        return context.getSessionToken();
    }

    public String[] getDatabases() {
        return context.getDatabases();
    }

    public boolean isShowAuthDatabase() {
        return context.isShowAuthDatabase();
    }

    public boolean isShowAllDatabases() {
        return context.isShowAllDatabases();
    }

    public boolean isUseIdTokenForOidc() {
        return context.isUseIdTokenForOidc();
    }

    public boolean isTargetEndpointTrusted() {
        return context.isTargetEndpointTrusted();
    }

    /**
     * True when the context's internet restrictions are switched on; the restrictions object
     * itself is not exposed.
     */
    public boolean isInternetRestricted() {
        return context.getInternetRestrictions().isEnabled();
    }
}
