/*
 * Adds the authSource option and the X.509 mechanism name to a set of connection-string option
 * strings.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.ConnectionContext;

public class X509MechanismOptions implements MechanismOptions {

    @Override
    public void appendOptions(ConnectionContext context, Set options) {
        options.add("authSource=" + context.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.MONGODB_X509.getMechanismName());
    }

}
