/*
 * Checks the one-line summary for each authentication mode with SSL and SSH on or off; rows are
 * split on '|', and '' stands for an empty string, as in the NONE row.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The one-line summary the Connection Manager shows for each authentication mode. */
class DescribeTest {

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "NONE        | false | false | ''",
        "SHA256      | true  | true  | [SSL] [SSH] alice @ admin",
        "SHA1        | false | true  | [SSH] alice @ admin",
        "X509        | true  | false | [SSL] [X.509] alice",
        "KERBEROS    | false | false | [Kerberos] alice",
        "LDAP        | false | false | [LDAP] alice",
        "MONGODB_AWS | false | false | [IAM] alice @ $external",
        "OIDC        | false | false | [OIDC] $external",
    })
    void summaryPerMode(AuthMechanismType mode, boolean ssl, boolean ssh, String expected) {
        ConnectionContext cc = new ConnectionContext();
        cc.setAuthMechanism(mode);
        // X.509 is given a distinguished name as user name, and its expected summary shows only
        // alice.
        cc.setUsername(mode == AuthMechanismType.X509 ? "CN=alice,OU=dev,O=acme" : "alice");
        cc.setUseSSL(ssl);
        cc.setUseSsh(ssh);

        // Trimmed, so spaces around the summary do not count; the NONE row expects nothing at all.
        assertEquals(expected, cc.describe().trim());
    }
}
