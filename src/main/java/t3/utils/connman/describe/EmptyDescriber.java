/*
 * Describes unauthenticated connections as an empty string, so the label holds only the SSL or SSH
 * markers, if any.
 */
package t3.utils.connman.describe;

import app.utils.connman.ConnectionContext;

public class EmptyDescriber implements ConnectionDescriber {

    @Override
    public String describe(ConnectionContext context) {
        return "";
    }

}
