/*
 * Contract for copying a driver credential's mechanism details onto a connection context.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.ConnectionContext;

public interface CredentialConfigurer {
    void configure(ConnectionContext ctx, MongoCredential mc);
}
