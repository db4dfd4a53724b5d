/*
 * Checks which hosts HumanOidcCallback.credentialFor allows an OIDC credential to be sent to,
 * using a standalone endpoint built by the helper. For a trusted endpoint, the allowed hosts
 * become a wildcard over the host's domain, or the literal address when the host is an IP. For an
 * untrusted endpoint the property stays unset, and a trusted host name without a domain makes
 * credentialFor throw.
 */
package t3.common.oidc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.mongodb.AuthenticationMechanism;
import com.mongodb.MongoCredential;

import app.utils.connman.ConnectionContext;
import app.utils.connman.ServerType;
import t3.utils.connman.model.HostEndpoint;

/** The hosts an OIDC connection's credential may be sent to. */
class OidcCredentialTest {

    @Test
    void trustedEndpointAllowsItsDomainOrAddress() {
        MongoCredential byName = HumanOidcCallback.credentialFor(standalone("db1.eu.example.com", true));
        assertEquals(AuthenticationMechanism.MONGODB_OIDC, byName.getAuthenticationMechanism());
        // The human callback must be attached under its mechanism property key, since the driver
        // needs it to obtain tokens.
        assertNotNull(byName.getMechanismProperty(MongoCredential.OIDC_HUMAN_CALLBACK_KEY, null));
        // The four-label host name is expected to become a wildcard over only its last two labels.
        assertEquals(List.of("*.example.com"), byName.getMechanismProperty(MongoCredential.ALLOWED_HOSTS_KEY, null));

        MongoCredential byAddress = HumanOidcCallback.credentialFor(standalone("10.1.2.3", true));
        // An IP address has no domain to widen, so the address itself is the only allowed host.
        assertEquals(List.of("10.1.2.3"), byAddress.getMechanismProperty(MongoCredential.ALLOWED_HOSTS_KEY, null));
    }

    @Test
    void untrustedEndpointKeepsTheDriversHostsAndANameWithoutDomainIsRefused() {
        // Untrusted endpoints leave the allowed-hosts property null, so the driver's own default
        // list applies.
        assertNull(HumanOidcCallback.credentialFor(standalone("db1.eu.example.com", false))
                .getMechanismProperty(MongoCredential.ALLOWED_HOSTS_KEY, null));
        // A trusted name with no dot has no domain to build a wildcard from, so the call is
        // expected to throw.
        assertThrows(RuntimeException.class, () -> HumanOidcCallback.credentialFor(standalone("dbhost", true)));
    }

    private static ConnectionContext standalone(String host, boolean trusted) {
        ConnectionContext cc = new ConnectionContext();
        cc.setConnectionType(ServerType.STANDALONE);
        cc.setStandaloneServer(new HostEndpoint(host, 27017));
        cc.setTargetEndpointTrusted(trusted);
        return cc;
    }
}
