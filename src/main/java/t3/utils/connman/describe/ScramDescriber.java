/*
 * Labels a SCRAM connection as the user name, " @ ", then the auth source, with no mechanism tag,
 * for example "u @ admin".
 */
package t3.utils.connman.describe;

import app.utils.connman.ConnectionContext;

public class ScramDescriber implements ConnectionDescriber {

    @Override
    public String describe(ConnectionContext context) {
        return context.getUserName() + " @ "
            + context.getAuthSource();
    }

}
