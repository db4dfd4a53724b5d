package t3.utils.connman.driver;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

import org.bson.Document;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoTimeoutException;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.connection.ClusterConnectionMode;

import app.utils.connman.AuthMechanismType;
import app.utils.connman.AuthenticationPanel;
import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionStrings;
import app.utils.connman.ServerType;

/**
 * Opens saved connections with the MongoDB driver and looks up the servers of DNS seedlist
 * (mongodb+srv) connections.
 */
public class ConnectionLookup {

    private static final ConnectionLookup INSTANCE = new ConnectionLookup();

    public static ConnectionLookup getInstance() {
        return INSTANCE;
    }

    /**
     * Connects and checks that the server answers; the connect timeout also bounds the wait for a
     * server.
     *
     * @throws ConnectionException when no server answers or the server refuses the connection
     */
    public ConnectionInfo open(ConnectionContext cc) throws ConnectionException {
        AuthMechanismType mode = cc.getAuthMechanism();
        if (!mode.getDisplayNameWithLicenseRestriction().equals(mode.getDisplayName())) {
            // the licence doesn't cover the mode: the Authentication tab's banner says the same
            throw new ConnectionException(mode.getDisplayNameWithLicenseRestriction() + ": " + AuthenticationPanel.UNLICENSED_MODE_NOTICE
                    + " Upgrade to Ultimate to use this authentication method.", null);
        }
        String uri = ConnectionStrings.build(cc, null, true, true, true, true);
        ConnectionString connectionString;
        try {
            connectionString = new ConnectionString(uri);
        } catch (IllegalArgumentException e) {
            // the driver refuses the settings, e.g. a mode that needs a password and none is saved
            throw new ConnectionException(e.getMessage(), e);
        }
        int timeout = cc.getConnectTimeout() > 0 ? cc.getConnectTimeout() : 5000;
        MongoClientSettings.Builder builder = MongoClientSettings.builder()
                .applyConnectionString(connectionString)
                .applyToClusterSettings(s -> s.serverSelectionTimeout(timeout, TimeUnit.MILLISECONDS));
        if (cc.getAuthMechanism() == app.utils.connman.AuthMechanismType.OIDC) {
            // The driver asks this credential for a token: the user signs in with the identity provider.
            builder.credential(t3.common.oidc.HumanOidcCallback.credentialFor(cc));
        }
        if (cc.getConnectionType() != ServerType.DNS_SEEDLIST && !cc.isLoadBalanced()
                && cc.getEffectiveClusterConnectionMode() == ClusterConnectionMode.SINGLE) {
            builder.applyToClusterSettings(s -> s.mode(ClusterConnectionMode.SINGLE));
        }
        MongoClient client = MongoClients.create(builder.build());
        try {
            client.getDatabase("admin").runCommand(new Document("ping", 1));
        } catch (MongoTimeoutException e) {
            ClusterTimeoutException timeoutException = new ClusterTimeoutException(e, client.getClusterDescription());
            client.close();
            throw new ConnectionException(e.getMessage(), timeoutException);
        } catch (RuntimeException e) {
            client.close();
            throw new ConnectionException(e.getMessage(), e);
        }
        return new ConnectionInfo(cc, client);
    }

    /**
     * The servers the SRV records of the connection's host name list.
     */
    public static List resolveHosts(ConnectionContext cc) throws NamingException {
        String service = cc.getSrvServiceName() == null || cc.getSrvServiceName().isEmpty() ? "mongodb" : cc.getSrvServiceName();
        Hashtable<String, String> env = new Hashtable<>();
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        InitialDirContext dns = new InitialDirContext(env);
        List<ServerAddress> addresses = new ArrayList<>();
        try {
            Attribute records = dns.getAttributes("_" + service + "._tcp." + cc.getSrvHost(), new String[] {"SRV"}).get("SRV");
            if (records == null) {
                throw new NamingException("No SRV records for " + cc.getSrvHost());
            }
            NamingEnumeration<?> values = records.getAll();
            while (values.hasMore()) {
                // priority weight port target
                String[] parts = values.next().toString().split(" ");
                String host = parts[3].endsWith(".") ? parts[3].substring(0, parts[3].length() - 1) : parts[3];
                addresses.add(new ServerAddress(host, Integer.parseInt(parts[2])));
            }
        } finally {
            dns.close();
        }
        return addresses;
    }
}
