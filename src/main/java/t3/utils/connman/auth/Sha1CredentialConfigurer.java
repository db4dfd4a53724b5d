/*
 * Records a SCRAM-SHA-1 driver credential as SHA1 on the connection context and copies nothing
 * else from it.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanismType;
import app.utils.connman.ConnectionContext;

public class Sha1CredentialConfigurer implements CredentialConfigurer {

    @Override
    public void configure(ConnectionContext ctx, MongoCredential mc) {
        ctx.setAuthMechanism(AuthMechanismType.SHA1);
    }

}
