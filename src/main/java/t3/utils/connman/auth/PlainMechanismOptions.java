/*
 * Adds authSource and the PLAIN mechanism name as connection-string options. The registry uses
 * this for contexts marked LDAP.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.ConnectionContext;

public class PlainMechanismOptions implements MechanismOptions {

    @Override
    public void appendOptions(ConnectionContext context, Set options) {
        options.add("authSource=" + context.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.PLAIN.getMechanismName());
    }

}
