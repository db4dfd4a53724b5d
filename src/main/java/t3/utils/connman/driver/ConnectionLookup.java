/*
 * Builds MongoDB clients from a ConnectionContext. open checks the auth mode's licence and turns
 * the context into a connection string. It then sets the server timeout, an OIDC credential,
 * single-server mode and a TLS context from sslContextFor, and pings admin before returning.
 * sslContextFor reads PEM files through readCertificates and readPrivateKey, which share the
 * pemBlocks parser. resolveHosts separately queries DNS SRV records to list the servers behind a
 * seedlist host.
 */
package t3.utils.connman.driver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bson.Document;

import com.google.common.base.Strings;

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
        // A mode whose restricted name differs from its plain name is not covered by the licence,
        // so the call fails here before any network use.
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
        // Zero or a negative value means unset and falls back to 5000 ms. It bounds server
        // selection, and so how long the ping below waits for a server.
        int timeout = cc.getConnectTimeout() > 0 ? cc.getConnectTimeout() : 5000;
        MongoClientSettings.Builder builder = MongoClientSettings.builder()
                .applyConnectionString(connectionString)
                .applyToClusterSettings(s -> s.serverSelectionTimeout(timeout, TimeUnit.MILLISECONDS));
        if (cc.getAuthMechanism() == AuthMechanismType.OIDC) {
            // The driver asks this credential for a token: the user signs in with the identity provider.
            builder.credential(t3.common.oidc.HumanOidcCallback.credentialFor(cc));
        }
        // Direct single-server mode applies only to plain connections; seedlist and load-balanced
        // ones keep the mode the connection string gives.
        if (cc.getConnectionType() != ServerType.DNS_SEEDLIST && !cc.isLoadBalanced()
                && cc.getEffectiveClusterConnectionMode() == ClusterConnectionMode.SINGLE) {
            builder.applyToClusterSettings(s -> s.mode(ClusterConnectionMode.SINGLE));
        }
        if (cc.isUseSSL()) {
            // Built before the client, so an unreadable certificate file fails as
            // ConnectionException before any client exists.
            SSLContext sslContext = sslContextFor(cc);
            builder.applyToSslSettings(s -> s.context(sslContext));
        }
        MongoClient client = MongoClients.create(builder.build());
        try {
            // The ping needs a selected server and a completed sign-in, so connection and
            // credential failures surface here.
            client.getDatabase("admin").runCommand(new Document("ping", 1));
        } catch (MongoTimeoutException e) {
            // The cluster description is taken before close, so the error can still list what each
            // server looked like.
            ClusterTimeoutException timeoutException = new ClusterTimeoutException(e, client.getClusterDescription());
            // The client is closed on each failure path; only on success does ConnectionInfo
            // receive it.
            client.close();
            throw new ConnectionException(e.getMessage(), timeoutException);
        } catch (RuntimeException e) {
            client.close();
            throw new ConnectionException(e.getMessage(), e);
        }
        return new ConnectionInfo(cc, client);
    }

    /**
     * The TLS context of the SSL tab: trusts the certificates of the root CA file (else the JVM's
     * own) and presents the client certificate, a PEM file with the certificate and its PKCS#8 key.
     */
    public static SSLContext sslContextFor(ConnectionContext cc) throws ConnectionException {
        // file is reused for the client path below, so the error message names whichever file was
        // being read when it failed.
        String file = cc.getRootCaCertPath();
        try {
            TrustManagerFactory trust = null;
            if (!Strings.isNullOrEmpty(file)) {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                store.load(null, null);
                for (X509Certificate certificate : readCertificates(Path.of(file))) {
                    // Aliases ca0, ca1 and so on come from the growing store size, so each
                    // certificate in the file gets its own entry.
                    store.setCertificateEntry("ca" + store.size(), certificate);
                }
                trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(store);
            }
            KeyManagerFactory keys = null;
            file = cc.getClientCertPath();
            if (!Strings.isNullOrEmpty(file)) {
                List<X509Certificate> chain = readCertificates(Path.of(file));
                // Without the password option, an empty password is used for the key decryption,
                // the key entry and the key manager alike.
                char[] password = cc.isUseClientCertPassword() ? cc.getSslClientCertPassword().asString().toCharArray() : new char[0];
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                store.load(null, null);
                // The first certificate is taken as the client's own: its public-key algorithm
                // picks the KeyFactory for the private key, and the whole list becomes the chain.
                store.setKeyEntry("client", readPrivateKey(Path.of(file), password, chain.get(0).getPublicKey().getAlgorithm()),
                        password, chain.toArray(new X509Certificate[0]));
                keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(store, password);
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // A null manager array lets the installed providers' default managers apply.
            context.init(keys == null ? null : keys.getKeyManagers(), trust == null ? null : trust.getTrustManagers(), null);
            return context;
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            // IllegalArgumentException covers, for example, bad Base64 inside a PEM block.
            throw new ConnectionException("Cannot read " + file + ": " + e, e);
        }
    }

    /** The certificates of a PEM file, in their order. */
    public static List<X509Certificate> readCertificates(Path file) throws IOException, GeneralSecurityException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        List<X509Certificate> certificates = new ArrayList<>();
        // Only CERTIFICATE blocks are read; other blocks in the same file, such as a key, are
        // passed over.
        for (byte[] der : pemBlocks(Files.readString(file), "CERTIFICATE")) {
            certificates.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
        }
        if (certificates.isEmpty()) {
            // An empty result is an error, so callers may rely on get(0).
            throw new CertificateException("No certificate in the file");
        }
        return certificates;
    }

    /** The PKCS#8 private key of a PEM file, decrypted with the password when it is encrypted. */
    public static PrivateKey readPrivateKey(Path file, char[] password, String algorithm) throws IOException, GeneralSecurityException {
        String pem = Files.readString(file);
        // The header must match exactly, so ENCRYPTED and "RSA PRIVATE KEY" blocks do not count
        // here. When a file holds both kinds, the unencrypted key wins.
        List<byte[]> plain = pemBlocks(pem, "PRIVATE KEY");
        List<byte[]> encrypted = pemBlocks(pem, "ENCRYPTED PRIVATE KEY");
        PKCS8EncodedKeySpec spec;
        if (!plain.isEmpty()) {
            spec = new PKCS8EncodedKeySpec(plain.get(0));
        } else if (!encrypted.isEmpty()) {
            EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(encrypted.get(0));
            // PBES2, which openssl writes, names its cipher in its parameters (e.g. PBEWithHmacSHA256AndAES_256)
            String cipherName = info.getAlgParameters().toString();
            Cipher cipher = Cipher.getInstance(cipherName);
            // The password becomes the PBE secret, and the encoded parameters supply what the
            // scheme needs, such as salt and iteration count.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(cipherName).generateSecret(new PBEKeySpec(password)), info.getAlgParameters());
            spec = info.getKeySpec(cipher);
        } else {
            throw new InvalidKeySpecException("No PKCS#8 private key in the file");
        }
        // The algorithm comes from the certificate's public key, so a private key of another type
        // fails here.
        return KeyFactory.getInstance(algorithm).generatePrivate(spec);
    }

    private static List<byte[]> pemBlocks(String pem, String type) {
        // [^-]* takes the Base64 body up to the next dash; matches are found left to right, one
        // for each BEGIN/END pair.
        Matcher block = Pattern.compile("-----BEGIN " + type + "-----([^-]*)-----END " + type + "-----").matcher(pem);
        List<byte[]> blocks = new ArrayList<>();
        while (block.find()) {
            // The MIME decoder passes over line breaks and other characters outside the Base64
            // alphabet in the body.
            blocks.add(Base64.getMimeDecoder().decode(block.group(1)));
        }
        return blocks;
    }

    /**
     * The servers the SRV records of the connection's host name list.
     */
    public static List resolveHosts(ConnectionContext cc) throws NamingException {
        // A null or empty service name falls back to "mongodb", so host h is queried as
        // _mongodb._tcp.h.
        String service = cc.getSrvServiceName() == null || cc.getSrvServiceName().isEmpty() ? "mongodb" : cc.getSrvServiceName();
        Hashtable<String, String> env = new Hashtable<>();
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        InitialDirContext dns = new InitialDirContext(env);
        List<ServerAddress> addresses = new ArrayList<>();
        try {
            // Only the SRV attribute is asked for; a name with no such records gives null and is
            // turned into a NamingException.
            Attribute records = dns.getAttributes("_" + service + "._tcp." + cc.getSrvHost(), new String[] {"SRV"}).get("SRV");
            if (records == null) {
                throw new NamingException("No SRV records for " + cc.getSrvHost());
            }
            NamingEnumeration<?> values = records.getAll();
            while (values.hasMore()) {
                // priority weight port target
                String[] parts = values.next().toString().split(" ");
                // A trailing dot on the target is cut, for example "node1.h." becomes "node1.h".
                String host = parts[3].endsWith(".") ? parts[3].substring(0, parts[3].length() - 1) : parts[3];
                // Addresses keep the order DNS returned; priority and weight are not used for
                // sorting.
                addresses.add(new ServerAddress(host, Integer.parseInt(parts[2])));
            }
        } finally {
            // Closed in finally, also when no records exist or a value fails to parse.
            dns.close();
        }
        return addresses;
    }
}
