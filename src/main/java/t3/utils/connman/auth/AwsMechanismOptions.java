/*
 * Adds the AWS authentication options for a context to a set of connection-string option strings.
 * The session token is written only when the context holds one.
 */
package t3.utils.connman.auth;

import com.google.common.base.Strings;
import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.ConnectionContext;

public class AwsMechanismOptions implements MechanismOptions {

    @Override
    public void appendOptions(ConnectionContext context, Set options) {
        options.add("authSource=" + context.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.MONGODB_AWS.getMechanismName());

        // Null and empty tokens both skip the property, so an empty AWS_SESSION_TOKEN value is
        // never emitted.
        if(!Strings.isNullOrEmpty(context.getSessionToken())){
            options.add("authMechanismProperties=AWS_SESSION_TOKEN:" + context.getSessionToken());
        }

    }

}
