/*
 * For each authentication mode in the CSV rows, builds a connection string from a connection,
 * parses it with the MongoDB driver to check the driver's mechanism and source, then reads it back
 * with applyCredential to check that the same mode returns. JUnit converts both CSV columns to
 * their enum constants by name.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mongodb.AuthenticationMechanism;
import com.mongodb.ConnectionString;
import com.mongodb.MongoCredential;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import t3.utils.ai.credential.PasswordCredential;

/** Each authentication mode goes into the driver's credential and comes back from a connection string. */
class CredentialsTest {

    @ParameterizedTest
    @CsvSource({"SHA256, SCRAM_SHA_256", "SHA1, SCRAM_SHA_1", "X509, MONGODB_X509", "KERBEROS, GSSAPI",
        "LDAP, PLAIN", "MONGODB_AWS, MONGODB_AWS", "OIDC, MONGODB_OIDC"})
    void modeRoundTripsThroughConnectionString(AuthMechanismType mode, AuthenticationMechanism expected) {
        ConnectionContext cc = new ConnectionContext();
        cc.setAuthMechanism(mode);
        // OIDC is given an empty user name; every other mode gets user1.
        cc.setUsername(mode == AuthMechanismType.OIDC ? "" : "user1");
        cc.setPassword(new PasswordCredential("pw".toCharArray()));
        // Set for every mode, though only the AWS mode's round trip is checked for it.
        cc.setSessionToken("token1");

        String uri = ConnectionStrings.build(cc, null, true, true, false, false);
        MongoCredential mc = new ConnectionString(uri).getCredential();

        assertEquals(expected, mc.getAuthenticationMechanism());
        // The source the driver parses must be the auth source the connection reports.
        assertEquals(cc.getAuthSource(), mc.getSource());

        ConnectionContext back = new ConnectionContext();
        ConnectionStrings.applyCredential(back, uri);
        assertEquals(mode, back.getAuthMechanism());
        if (mode == AuthMechanismType.MONGODB_AWS) {
            assertEquals("token1", back.getSessionToken());
        }
        if (mode == AuthMechanismType.KERBEROS) {
            // After the round trip a Kerberos connection reports the service name mongodb.
            assertEquals("mongodb", back.getKerberosServiceName());
        }
    }
}
