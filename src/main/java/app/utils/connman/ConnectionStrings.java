package app.utils.connman;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.mongodb.ConnectionString;
import com.mongodb.MongoCredential;

import t3.utils.connman.auth.CredentialConfigurer;
import t3.utils.connman.auth.CredentialConfigurerRegistry;
import t3.utils.connman.auth.MechanismOptionsRegistry;

/**
 * Connection strings (mongodb:// and mongodb+srv:// URIs) for saved connections, and the way back
 * from a connection string's credential into a connection's authentication settings.
 */
public final class ConnectionStrings {

    private ConnectionStrings() {
    }

    /**
     * @param resolver      turns each host name into the one to connect to
     * @param withUser      include the user name
     * @param withPassword  include the password (only with the user)
     * @param withTls       include the TLS options
     * @param withTimeouts  include the timeouts and pool sizes
     */
    public static String build(ConnectionInfo2 connection, Function<String, String> resolver, boolean withUser,
            boolean withPassword, boolean withTls, boolean withTimeouts) {
        // Only ConnectionContext is accepted; any other ConnectionInfo2 fails this cast.
        ConnectionContext cc = (ConnectionContext) connection;
        StringBuilder sb = new StringBuilder(cc.usesSrv() ? "mongodb+srv://" : "mongodb://");

        // The user part appears only with authentication on and a non-empty name. The password is
        // only ever written after a user.
        if (withUser && cc.hasAuthentication() && !cc.getUserName().isEmpty()) {
            sb.append(encode(cc.getUserName()));
            // X.509 and OIDC prove the user without a password
            if (withPassword && cc.hasPassword() && cc.getAuthMechanism() != AuthMechanismType.X509
                    && cc.getAuthMechanism() != AuthMechanismType.OIDC) {
                sb.append(':').append(encode(cc.getPassword().asString()));
            }
            sb.append('@');
        }

        // Resolved hosts are joined with commas, e.g. ["a:27017", "b:27017"] gives
        // "a:27017,b:27017".
        List<String> hosts = (List<String>) cc.getHosts();
        sb.append(hosts.stream().map(h -> resolveHost(h, resolver)).collect(Collectors.joining(",")));
        sb.append('/');

        // Insertion order is kept and a repeated option is written once. Mechanism options come
        // first.
        Set<String> options = new LinkedHashSet<>();
        MechanismOptionsRegistry.forConnection(cc).appendOptions(cc, options);
        switch (cc.getConnectionType()) {
            case REPLICA_SET:
                if (!cc.getReplicaSetName().isEmpty()) {
                    options.add("replicaSet=" + encode(cc.getReplicaSetName()));
                }
                options.add("readPreference=" + cc.getReplicaSetReadPreference());
                break;
            case SHARDED_CLUSTER:
                options.add("readPreference=" + cc.getShardedClusterReadPreference());
                break;
            case DNS_SEEDLIST:
                options.add("readPreference=" + cc.getSrvReadPreference());
                break;
            default:
                break;
        }
        // Invalid host names are allowed only when TLS is on and withTls is set.
        if (cc.isUseSSL()) {
            options.add("tls=true");
            if (withTls && cc.isInvalidHostnamesAllowed()) {
                options.add("tlsAllowInvalidHostnames=true");
            }
        }
        if (withTimeouts) {
            options.add("connectTimeoutMS=" + cc.getConnectTimeout());
            options.add("socketTimeoutMS=" + cc.getSocketTimeout());
            // A pool size of zero or less is left out, leaving the driver's own default.
            if (cc.getMaxPoolSize() > 0) {
                options.add("maxPoolSize=" + cc.getMaxPoolSize());
            }
        }
        // Only written when off, since the driver retries writes by default.
        if (!cc.isRetryWrites()) {
            options.add("retryWrites=false");
        }
        if (cc.getAppName() != null && !cc.getAppName().isEmpty()) {
            options.add("appName=" + encode(cc.getAppName()));
        }
        // The '?' appears only when there is at least one option.
        if (!options.isEmpty()) {
            sb.append('?').append(String.join("&", options));
        }
        return sb.toString();
    }

    /**
     * Takes the user, password, authentication database and mode of a connection string into the
     * connection (the way back from {@link #build}).
     */
    public static void applyCredential(ConnectionContext cc, String connectionString) {
        // A malformed string throws here, before cc is changed.
        MongoCredential mc = new ConnectionString(connectionString).getCredential();
        // no password in the string: none is kept from before
        cc.setPassword(mc == null || mc.getPassword() == null ? null : new t3.utils.ai.credential.PasswordCredential(mc.getPassword()));
        if (mc == null) {
            cc.setAuthMechanism(AuthMechanismType.NONE);
            return;
        }
        if (mc.getUserName() != null) {
            cc.setUsername(mc.getUserName());
        }
        if (mc.getAuthenticationMechanism() == null) {
            // a user without a mechanism is the server's default, SCRAM-SHA-256
            cc.setAuthMechanism(AuthMechanismType.SHA256);
        } else {
            CredentialConfigurer configurer = CredentialConfigurerRegistry.forCredential(mc);
            configurer.configure(cc, mc);
        }
        // External mechanisms keep their own source, so only other mechanisms take the
        // authentication database.
        if (!cc.usesExternalAuth() && mc.getSource() != null) {
            cc.setUserDb(mc.getSource());
        }
    }

    private static String resolveHost(String host, Function<String, String> resolver) {
        // A null resolver, or one returning null, keeps the host as written.
        String resolved = resolver == null ? null : resolver.apply(host);
        return resolved == null ? host : resolved;
    }

    private static String encode(String text) {
        // URLEncoder encodes a space as '+', but in a URI '+' stays a literal plus. So "a b"
        // becomes "a%20b", and "p@ss" becomes "p%40ss".
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
