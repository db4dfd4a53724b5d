/*
 * Adds the GSSAPI authentication options for a context to a set of connection-string option
 * strings.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.ConnectionContext;

public class GssapiMechanismOptions implements MechanismOptions {

    @Override
    public void appendOptions(ConnectionContext ctx, Set options) {
        options.add("authSource=" + ctx.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.GSSAPI.getMechanismName());
        // gssapiServiceName is added only when a service name is set; null or empty leaves it out.
        if(!com.google.common.base.Strings.isNullOrEmpty(ctx.getKerberosServiceName())) {
            options.add("gssapiServiceName=" + ctx.getKerberosServiceName());
        }
    }

}
