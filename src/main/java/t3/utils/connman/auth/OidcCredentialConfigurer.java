/*
 * Marks an OIDC driver credential as OIDC on the connection context; no credential properties are
 * copied.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanismType;
import app.utils.connman.ConnectionContext;

public class OidcCredentialConfigurer implements CredentialConfigurer {

    @Override
    public void configure(ConnectionContext ctx, MongoCredential mc) {
        ctx.setAuthMechanism(AuthMechanismType.OIDC);
    }

}
