/*
 * Labels an AWS-authenticated connection as "[IAM] " followed by the user name and auth source,
 * for example "[IAM] u @ admin".
 */
package t3.utils.connman.describe;

import app.utils.connman.ConnectionContext;

public class IamDescriber implements ConnectionDescriber {

    @Override
    public String describe(ConnectionContext context) {
        return "[IAM] "
            + context.getUserName() + " @ "
            + context.getAuthSource();
    }

}
