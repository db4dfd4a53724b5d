/*
 * Turns a connection's authentication settings into one line of mongo shell JavaScript, and turns
 * the shell's reply into a message the user can read when that line fails. getAuthScript picks a
 * builder by mechanism, and each builder formats a db.auth or $external auth call.
 * buildAuthFailureMessage takes the shell output from that script and picks one of four
 * explanations by mechanism and output text.
 */
package t3.utils.shell;

import java.util.ArrayList;
import java.util.List;

import t3.utils.AppInfo;
import app.utils.connman.ConnectionContext;
import t3.utils.format.js.JsStrings;

/**
 * Builds the JavaScript auth call for each mechanism. Every user-supplied value goes through
 * JsStrings.escape because it lands inside a double-quoted literal.
 */
class AuthScripts {

    /**
     * SHA1 and SHA256 share the two-argument db.auth form, and any mechanism without its own case
     * also falls back to it.
     */
    public static String getAuthScript(ConnectionContext context) {
        return switch (context.getAuthMechanism()) {
            case SHA1, SHA256 -> passwordAuthScript(context);
            case LDAP -> ldapAuthScript(context);
            case KERBEROS -> kerberosAuthScript(context);
            case X509 -> x509AuthScript(context);
            case MONGODB_AWS -> awsAuthScript(context);
            // OIDC needs no user or password here; the format call has no arguments and simply
            // returns the literal.
            case OIDC -> String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-OIDC\"});");
            default -> passwordAuthScript(context);
        };
    }

    private static String passwordAuthScript(ConnectionContext context) {
        return String.format("db.auth(\"%s\", \"%s\");",
                JsStrings.escape(context.getUserName()),
                JsStrings.escape(context.getPassword().asString())
        );
    }

    private static String ldapAuthScript(ConnectionContext context) {
        return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"PLAIN\", user: \"%s\", pwd: \"%s\"});",
                JsStrings.escape(context.getUserName()),
                JsStrings.escape(context.getPassword().asString())
        );
    }

    private static String kerberosAuthScript(ConnectionContext context) {
        // Entries are joined in insertion order: mechanism, then user, then pwd only if a
        // non-empty password exists, then serviceName. For user u, no password and service s, the
        // call is db.getSiblingDB("$external").auth({mechanism: "GSSAPI", user: "u", serviceName:
        // "s"}).
        final List parts = new ArrayList(4);
        parts.add("mechanism: \"GSSAPI\"");
        parts.add(String.format("user: \"%s\"", JsStrings.escape(context.getUserName())));
        // withValue passes the raw char array to the lambda, so pwd is added during this call and
        // lands before serviceName.
        context.getPassword().withValue(password -> {
            if (password != null && password.length > 0) {
                parts.add(String.format("pwd: \"%s\"", JsStrings.escape(new String(password))));
            }
        });
        parts.add(String.format("serviceName: \"%s\"", JsStrings.escape(context.getKerberosServiceName())));
        return String.format("db.getSiblingDB(\"$external\").auth({%s})", String.join(", ", parts));
    }

    private static String x509AuthScript(ConnectionContext context) {
        // An empty user name drops the user field, leaving only the mechanism in the auth
        // document.
        if (context.getUserName().isEmpty())
            return "db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\"});";
        return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\", user: \"%s\"});",
                JsStrings.escape(context.getUserName())
        );
    }

    private static String awsAuthScript(ConnectionContext context) {
        return String.format("db.auth({mechanism: \"MONGODB-AWS\", user: \"%s\", pwd: \"%s\"});",
                JsStrings.escape(context.getUserName()),
                JsStrings.escape(context.getPassword().asString())
        );
    }

    /**
     * Every result starts with the "Authentication Failed." header and a blank line, followed by
     * exactly one explanation. It is unsupported-mechanism help for KERBEROS or LDAP when the
     * output names a mechanism error, or a missing-password note when no password is stored and
     * the shell asks for pwd. Otherwise it is a ticket hint for the remaining KERBEROS failures,
     * or else the raw output.
     */
    public static String buildAuthFailureMessage(ConnectionContext context, String output) {

        final StringBuilder message = new StringBuilder("Authentication Failed.\n\n");

        // this message is only valid for KERBEROS and LDAP
        boolean isMechanismRelated = false;
        boolean isKerberos = false;
        switch (context.getAuthMechanism()) {
            case KERBEROS:
                isKerberos = true;
                // falls through: KERBEROS is mechanism related as well
            case LDAP:
                isMechanismRelated = true;
                break;
        }

        if (isMechanismRelated && (
                output.contains("Missing expected field \"mechanism\"") ||
                        output.contains("Unsupported mechanism") ||
                        output.contains("mechanism GSSAPI is not supported") ||
                        output.contains("mechanism support not")
        )) {
            message.append("KERBEROS and LDAP authentication methods are not supported by the currently configured MongoDB Shell.");
            message.append("\n\nPlease configure ").append(AppInfo.getProductName()).append(" to use the Enterprise shell:");
            message.append("\n\nYou can download it at:\nhttps://www.mongodb.com/download-center/enterprise");
        } else if (!context.hasPassword() && output.contains("Missing expected field \"pwd\"")) {
            message.append("Password is explicitly required for an IntelliShell connection with the given authentication method ");
            message.append(" and configuration.");
        } else if (isKerberos) {
            message.append(String.format("%s%n%n" +
                            "You are attempting to authenticate as '%s' but are logged in as '%s'.%n" +
                            "This mode is not supported in some configurations.%n%n" +
                            "You may need to explicitly obtain the Kerberos ticket for '%s'.%n" +
                            "Kerberos tickets can be obtained by using the 'kinit' or the 'klist' program from your shell or command line.",
                    output, context.getUserName(), System.getProperty("user.name"), context.getUserName()));
        } else {
            message.append(output);
        }

        return message.toString();

    }
}
