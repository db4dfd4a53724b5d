/*
 * Limits which hosts a MongoDB OIDC credential may be used against, based on the server named in
 * the connection. credentialFor gets the host from serverNameOf. If the host is an IP address,
 * only that exact address is allowed; otherwise every host under its last two domain labels is
 * allowed. If no host or domain can be found, it logs the connection details and throws a
 * RuntimeException.
 */
package t3.common.oidc;

import com.mongodb.MongoCredential;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionContext;
import app.utils.connman.ServerType;
import t3.utils.connman.model.HostEndpoint;

public class MongoOidcCredentialBuilder {

    public MongoCredential credentialFor(MongoCredential mongoCredential, ConnectionContext oidcConnection) {
        String serverName = serverNameOf(oidcConnection);
        if (serverName == null) {
            Logger.error(oidcConnection.toDetailedString());
            throw new RuntimeException("Didn't manage to extract server name from the connection.");
        }
        if (isIpAddress(serverName)) {
            return mongoCredential.withMechanismProperty(MongoCredential.ALLOWED_HOSTS_KEY, List.of(serverName));
        } else {
            String domain = domainOf(serverName);
            if(domain == null) {
                Logger.error(oidcConnection.toDetailedString());
                throw new RuntimeException("Didn't manage to extract domain name from the connection.");
            }
            // For example, db1.cluster.example.com gives the domain example.com and the allowed
            // host *.example.com.
            return mongoCredential.withMechanismProperty(MongoCredential.ALLOWED_HOSTS_KEY, List.of("*." + domain));
        }
    }

    public String serverNameOf(ConnectionContext oidcConnection) {
        // Standalone connections use the single server's host and replica sets go through
        // hostOfReplicaSet. Every other connection type falls back to the SRV host.
        if (oidcConnection.getConnectionType() == ServerType.STANDALONE) {
            return oidcConnection.getStandaloneServer().getHost();
        } else if (oidcConnection.getConnectionType() == ServerType.REPLICA_SET) {
            return hostOfReplicaSet(oidcConnection);
        } else {
            return oidcConnection.getSrvHost();
        }
    }

    /**
     * Returns the last two dot-separated labels, or null when the name is blank or has fewer than
     * two labels. The regex guarantees at least two chunks, so chunks[last-1] stays in range.
     */
    public String domainOf(String serverName) {
        try {
            // The pattern requires at least two dot-separated labels made of letters, digits or
            // hyphens. Names such as localhost, names with underscores and names with a trailing
            // dot are rejected.
            if (StringUtils.isBlank(serverName) || !serverName.matches("^[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$")) {
                Logger.error("Not valid params: [" + serverName + "]");
                return null;
            }
            StringBuilder domain = new StringBuilder();
            String[] chunks = serverName.split("\\.");
            int last = chunks.length - 1;
            domain.append(chunks[last]);
            domain.insert(0, ".");
            domain.insert(0, chunks[last-1]);
            return domain.toString();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    private String hostOfReplicaSet(ConnectionContext oidcConnection) {
        String rawHostName = oidcConnection.getStandaloneServer().getHost();
        // Any host containing the substring localhost, not only an exact match, sends the lookup
        // to the server list.
        if (!rawHostName.contains("localhost")) {
            return rawHostName;
        }

        // The host name points to localhost. Trying with the list of servers:
        List<HostEndpoint> hostEndpoints = oidcConnection.getServers();
        if (!hostEndpoints.isEmpty()) {
            // Only the first endpoint is used. An empty list yields null, which credentialFor
            // turns into an exception.
            return hostEndpoints.get(0).getHost();
        }

        return null; // Return null if no host is found
    }

    public boolean isIpAddress(String hostName) {
        return isIpv4Address(hostName) || isIpv6Address(hostName);
    }

    public boolean isIpv6Address(String hostName) {
        return InetAddressValidator.getInstance().isValidInet6Address(hostName);
    }

    public boolean isIpv4Address(String hostName) {
        return InetAddressValidator.getInstance().isValidInet4Address(hostName);
    }
}
