/*
 * Records a SCRAM-SHA-256 driver credential as SHA256 on the connection context and copies nothing
 * else from it.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanismType;
import app.utils.connman.ConnectionContext;

public class Sha256CredentialConfigurer implements CredentialConfigurer {

    @Override
    public void configure(ConnectionContext ctx, MongoCredential mc) {
        ctx.setAuthMechanism(AuthMechanismType.SHA256);
    }

}
