package t3.utils.certs.trust;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Where the certificates that TLS connections trust come from: SYSTEM is the Java runtime's own
 * store (lib/security/cacerts); INSTANCE is the trust this program runs with, which the
 * javax.net.ssl.trustStore setting may name.
 */
public enum CertificateSource {
    SYSTEM,
    INSTANCE;

    public List<Certificate> getCertificates() throws CertLoadException {
        try {
            // A null store makes the factory use the default trust, which javax.net.ssl.trustStore
            // may name; that is what INSTANCE reads.
            KeyStore store = null;
            if (this == SYSTEM) {
                store = KeyStore.getInstance(KeyStore.getDefaultType());
                try (InputStream in = Files.newInputStream(Path.of(System.getProperty("java.home"), "lib", "security", "cacerts"))) {
                    // A null password loads the store without checking its integrity; certificate
                    // entries need none.
                    store.load(in, null);
                }
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(store);
            // Only the first trust manager is read; its accepted issuers are the result.
            X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            return Arrays.asList(trustManager.getAcceptedIssuers());
        } catch (Exception e) {
            throw new CertLoadException("Cannot load the trusted certificates of " + this, e);
        }
    }
}
