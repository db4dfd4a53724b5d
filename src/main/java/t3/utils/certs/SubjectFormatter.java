package t3.utils.certs;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Short form of an X.509 subject for display: its common name, e.g. "CN=alice,OU=dev,O=acme"
 * gives "alice". Text that is not a distinguished name, or has no CN, is returned as it is.
 */
public final class SubjectFormatter {

    private SubjectFormatter() {
    }

    public static String formatSubject(String subject) {
        // Null and empty text are returned unchanged.
        if (subject == null || subject.isEmpty()) {
            return subject;
        }
        try {
            // getRdns() lists the rightmost RDN first, so with several CNs the rightmost wins:
            // "CN=a,CN=b" gives "b".
            for (Rdn rdn : new LdapName(subject).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    // getValue() returns an Object; valueOf makes it text.
                    return String.valueOf(rdn.getValue());
                }
            }
        } catch (InvalidNameException e) {
            // not a distinguished name: show it as it is
        }
        return subject;
    }
}
