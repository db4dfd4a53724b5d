/*
 * Labels a Kerberos connection as "[Kerberos] " followed by the user name only; the auth source is
 * not shown.
 */
package t3.utils.connman.describe;

import app.utils.connman.ConnectionContext;

public class KerberosDescriber implements ConnectionDescriber {

    @Override
    public String describe(ConnectionContext context) {
        return "[Kerberos] "
            + context.getUserName();
    }

}
