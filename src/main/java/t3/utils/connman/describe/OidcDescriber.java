/*
 * Labels an OIDC connection as "[OIDC] " followed by the auth source; the user name is not shown.
 */
package t3.utils.connman.describe;

import app.utils.connman.ConnectionContext;

public class OidcDescriber implements ConnectionDescriber {

    @Override
    public String describe(ConnectionContext context) {
        return "[OIDC] "
            + context.getAuthSource();
    }

}
