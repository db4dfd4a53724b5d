/*
 * Contract for a short display label of a connection context's authentication.
 */
package t3.utils.connman.describe;

import app.utils.connman.ConnectionContext;

public interface ConnectionDescriber {
    String describe(ConnectionContext cc);
}
