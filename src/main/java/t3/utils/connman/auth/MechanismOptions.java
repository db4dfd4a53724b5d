/*
 * Contract for adding a mechanism's connection-string options to a shared set of strings.
 */
package t3.utils.connman.auth;

import java.util.Set;

import app.utils.connman.ConnectionContext;

public interface MechanismOptions {
    void appendOptions(ConnectionContext ctx, Set options);
}
