/*
 * Adds the authSource option and the driver's OIDC mechanism name to a set of connection-string
 * option strings. No mechanism properties are written.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.ConnectionContext;

public class OidcMechanismOptions implements MechanismOptions {

    @Override
    public void appendOptions(ConnectionContext context, Set options) {
        options.add("authSource=" + context.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.MONGODB_OIDC.getMechanismName());
    }

}
