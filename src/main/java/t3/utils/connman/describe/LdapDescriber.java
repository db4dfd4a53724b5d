/*
 * Labels an LDAP connection as "[LDAP] " followed by the user name only; the auth source is not
 * shown.
 */
package t3.utils.connman.describe;

import app.utils.connman.ConnectionContext;

public class LdapDescriber implements ConnectionDescriber {

    @Override
    public String describe(ConnectionContext context) {
        return "[LDAP] "
            + context.getUserName();
    }

}
