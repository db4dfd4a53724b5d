/*
 * Adds the authSource option and the SCRAM-SHA-256 mechanism name to a set of connection-string
 * option strings.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.ConnectionContext;

public class Sha256MechanismOptions implements MechanismOptions {

    @Override
    public void appendOptions(ConnectionContext context, Set options) {
        options.add("authSource=" + context.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.SCRAM_SHA_256.getMechanismName());
    }

}
