/*
 * Records an X.509 driver credential as X509 on the connection context and sets the flag saying
 * the context uses an X.509 subject.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanismType;
import app.utils.connman.ConnectionContext;

public class X509CredentialConfigurer implements CredentialConfigurer {

    @Override
    public void configure(ConnectionContext ctx, MongoCredential mc) {
        ctx.setAuthMechanism(AuthMechanismType.X509);
        ctx.setUsesX509Subject(true);
    }

}
