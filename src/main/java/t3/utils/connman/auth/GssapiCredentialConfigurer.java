/*
 * Marks a GSSAPI driver credential as KERBEROS on the connection context and copies its service
 * name.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanismType;
import app.utils.connman.ConnectionContext;

public class GssapiCredentialConfigurer implements CredentialConfigurer {

    @Override
    public void configure(ConnectionContext ctx, MongoCredential mc) {
        ctx.setAuthMechanism(AuthMechanismType.KERBEROS);
        // If the credential has no service_name property, the context's default service name is
        // used.
        ctx.setKerberosServiceName(mc.getMechanismProperty("service_name", ConnectionContext.defaultServiceName()));
    }

}
