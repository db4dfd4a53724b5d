/*
 * Copies an AWS-authenticated driver credential onto a connection context, setting the mechanism
 * to MONGODB_AWS and carrying over a session token when present.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanismType;
import app.utils.connman.ConnectionContext;

public class AwsCredentialConfigurer implements CredentialConfigurer {

    @Override
    public void configure(ConnectionContext ctx, MongoCredential mc) {

        ctx.setAuthMechanism(AuthMechanismType.MONGODB_AWS);

        String sessionToken = mc.getMechanismProperty("AWS_SESSION_TOKEN", null);

        // With no token, whatever token the context already holds stays as it was.
        if(sessionToken != null) {
            ctx.setSessionToken(sessionToken);
        }

    }

}
