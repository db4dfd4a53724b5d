/*
 * Finds the configurer for a driver credential's authentication mechanism, using the driver's
 * mechanism name as the key, so that a MongoCredential can be turned into connection-context
 * settings. The table is filled once when the class loads and is only read after that.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;
import com.mongodb.MongoCredential;

import java.util.HashMap;

public class CredentialConfigurerRegistry {

    /**
     * Keys are driver mechanism names; each value is a single CredentialConfigurer instance shared
     * by every lookup.
     */
    private static final HashMap configurers = new HashMap();

    static {
        configurers.put(AuthenticationMechanism.SCRAM_SHA_1.getMechanismName(), new Sha1CredentialConfigurer());
        configurers.put(AuthenticationMechanism.SCRAM_SHA_256.getMechanismName(), new Sha256CredentialConfigurer());
        configurers.put(AuthenticationMechanism.MONGODB_X509.getMechanismName(), new X509CredentialConfigurer());
        configurers.put(AuthenticationMechanism.GSSAPI.getMechanismName(), new GssapiCredentialConfigurer());
        configurers.put(AuthenticationMechanism.MONGODB_AWS.getMechanismName(), new AwsCredentialConfigurer());
        configurers.put(AuthenticationMechanism.PLAIN.getMechanismName(), new PlainCredentialConfigurer());
        configurers.put(AuthenticationMechanism.MONGODB_OIDC.getMechanismName(), new OidcCredentialConfigurer());
    }

    /**
     * Returns null for a mechanism with no entry. A credential whose mechanism is null throws
     * NullPointerException at getMechanismName.
     */
    public static CredentialConfigurer forCredential(MongoCredential mc){
        return (CredentialConfigurer)configurers.get(mc.getAuthenticationMechanism().getMechanismName());
    }

}
