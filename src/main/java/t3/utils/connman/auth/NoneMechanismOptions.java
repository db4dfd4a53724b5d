/*
 * Used for unauthenticated connections: leaves the option set unchanged and adds not even
 * authSource.
 */
package t3.utils.connman.auth;

import java.util.Set;

import app.utils.connman.ConnectionContext;

public class NoneMechanismOptions implements MechanismOptions {

    @Override
    public void appendOptions(ConnectionContext context, Set options) {
        // do nothing!
    }

}
