/*
 * Tests AuthScripts, which turns a ConnectionContext's mechanism and credentials into the shell
 * command that authenticates, and into the message shown when authentication fails. Each mechanism
 * tested gets its own form: in these cases only the SHA256 and LDAP forms carry a password, and
 * the LDAP, Kerberos, X509 and OIDC forms authenticate against the $external database.
 */
package t3.utils.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.utils.connman.AuthMechanismType;
import app.utils.connman.ConnectionContext;
import t3.utils.ai.credential.PasswordCredential;

class AuthScriptsTest {

    private static ConnectionContext context(AuthMechanismType mechanism, String user, String password) {
        ConnectionContext context = new ConnectionContext();
        context.setAuthMechanism(mechanism);
        context.setUsername(user);
        // A null password leaves the credential unset, as for the Kerberos, X509 and OIDC cases
        // below.
        context.setPassword(password == null ? null : new PasswordCredential(password.toCharArray()));
        context.setKerberosServiceName("mongodb");
        return context;
    }

    @Test
    void oneScriptPerMechanismWithEscapedValues() {
        // The double quote inside the password is backslash-escaped so the script's string literal
        // stays intact.
        assertEquals("db.auth(\"ann\", \"p\\\"w\");", AuthScripts.getAuthScript(context(AuthMechanismType.SHA256, "ann", "p\"w")));
        assertEquals("db.getSiblingDB(\"$external\").auth({mechanism: \"PLAIN\", user: \"cn=ann\", pwd: \"pw\"});",
                AuthScripts.getAuthScript(context(AuthMechanismType.LDAP, "cn=ann", "pw")));
        assertEquals("db.getSiblingDB(\"$external\").auth({mechanism: \"GSSAPI\", user: \"ann@EXAMPLE.COM\", serviceName: \"mongodb\"})",
                AuthScripts.getAuthScript(context(AuthMechanismType.KERBEROS, "ann@EXAMPLE.COM", null)));
        assertEquals("db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\"});",
                AuthScripts.getAuthScript(context(AuthMechanismType.X509, "", null)));
        assertEquals("db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-OIDC\"});",
                AuthScripts.getAuthScript(context(AuthMechanismType.OIDC, "ann", null)));
    }

    @Test
    void failureMessageNamesTheEnterpriseShellForUnsupportedMechanisms() {
        // LDAP with an unsupported-mechanism error gets a hint naming KERBEROS and LDAP; the SHA1
        // case just puts the server's text after the fixed heading and a blank line.
        String message = AuthScripts.buildAuthFailureMessage(context(AuthMechanismType.LDAP, "ann", "pw"),
                "MongoServerError: Unsupported mechanism PLAIN");
        assertTrue(message.startsWith("Authentication Failed.\n\nKERBEROS and LDAP authentication methods are not supported"), message);
        assertEquals("Authentication Failed.\n\nbad password",
                AuthScripts.buildAuthFailureMessage(context(AuthMechanismType.SHA1, "ann", "pw"), "bad password"));
    }
}
