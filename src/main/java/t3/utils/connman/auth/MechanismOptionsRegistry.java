/*
 * Maps a connection context's authentication mechanism, keyed by its display name, to the object
 * that writes that mechanism's connection-string options. A context whose mechanism was set by a
 * credential configurer can be looked up here to produce its option strings. The table is filled
 * once when the class loads.
 */
package t3.utils.connman.auth;

import java.util.HashMap;
import java.util.Map;

import app.utils.connman.AuthMechanismType;
import app.utils.connman.ConnectionContext;

public class MechanismOptionsRegistry {

    private static final Map mechanismOptions = new HashMap();

    static {
        mechanismOptions.put(AuthMechanismType.NONE.getDisplayName(), new NoneMechanismOptions());
        mechanismOptions.put(AuthMechanismType.SHA1.getDisplayName(), new Sha1MechanismOptions());
        mechanismOptions.put(AuthMechanismType.SHA256.getDisplayName(), new Sha256MechanismOptions());
        mechanismOptions.put(AuthMechanismType.KERBEROS.getDisplayName(), new GssapiMechanismOptions());
        // LDAP is written with the PLAIN mechanism options, matching PlainCredentialConfigurer,
        // which sets LDAP.
        mechanismOptions.put(AuthMechanismType.LDAP.getDisplayName(), new PlainMechanismOptions());
        mechanismOptions.put(AuthMechanismType.X509.getDisplayName(), new X509MechanismOptions());
        mechanismOptions.put(AuthMechanismType.MONGODB_AWS.getDisplayName(), new AwsMechanismOptions());
        mechanismOptions.put(AuthMechanismType.OIDC.getDisplayName(), new OidcMechanismOptions());
    }

    /**
     * Returns null when a mechanism has no entry. A context with no mechanism set throws
     * NullPointerException.
     */
    public static MechanismOptions forConnection(ConnectionContext cc){
        return (MechanismOptions)mechanismOptions.get(cc.getAuthMechanism().getDisplayName());
    }

}
