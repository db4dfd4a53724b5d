/*
 * Builds a one-line label for a connection. The label starts with the SSL and SSH markers,
 * followed by text from the describer registered for the context's mechanism display name. For
 * example, an SSL connection using SHA256 for user u on admin gives "[SSL] u @ admin".
 */
package t3.utils.connman.describe;

import java.util.HashMap;

import app.utils.connman.AuthMechanismType;
import app.utils.connman.ConnectionContext;

public class DescriberRegistry {

    private static final HashMap describers = new HashMap();

    static {
        describers.put(AuthMechanismType.NONE.getDisplayName(), new EmptyDescriber());
        // SHA1 and SHA256 share one describer, so the label does not tell them apart.
        describers.put(AuthMechanismType.SHA1.getDisplayName(), new ScramDescriber());
        describers.put(AuthMechanismType.SHA256.getDisplayName(), new ScramDescriber());
        describers.put(AuthMechanismType.KERBEROS.getDisplayName(), new KerberosDescriber());
        describers.put(AuthMechanismType.LDAP.getDisplayName(), new LdapDescriber());
        describers.put(AuthMechanismType.X509.getDisplayName(), new X509Describer());
        describers.put(AuthMechanismType.MONGODB_AWS.getDisplayName(), new IamDescriber());
        describers.put(AuthMechanismType.OIDC.getDisplayName(), new OidcDescriber());
    }

    public static String describe(ConnectionContext context) {
        StringBuilder sb = new StringBuilder();

        if (context.isUseSSL()) {
            sb.append("[SSL] ");
        }
        if (context.isUseSsh()) {
            sb.append("[SSH] ");
        }

        // If no describer is registered for the mechanism, get returns null and this call throws
        // NullPointerException.
        sb.append(((ConnectionDescriber)describers.get(context.getAuthMechanism().getDisplayName())).describe(context));

        return sb.toString();
    }

}
