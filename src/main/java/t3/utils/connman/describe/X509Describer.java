package t3.utils.connman.describe;

import t3.utils.certs.SubjectFormatter;
import app.utils.connman.ConnectionContext;

/**
 * The user name goes through SubjectFormatter.formatSubject before it is shown.
 */
public class X509Describer implements ConnectionDescriber {

    @Override
    public String describe(ConnectionContext context) {
        return "[X.509] " + SubjectFormatter.formatSubject(context.getUserName());
    }

}
