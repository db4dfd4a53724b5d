/*
 * Builds TLS trust material for AI provider connections from the application's certificate source,
 * and separately offers an optional proxy authenticator. buildKeyStore fetches the certificates,
 * renders the X.509 ones as PEM through toPemString, splits that text into one chunk per
 * certificate and parses each chunk into a fresh in-memory key store. createTrustManagerFactory
 * wraps that store, and createSslContext turns the factory into a TLS context, so callers chain
 * these in that order.
 */
package t3.dataman.gui.aihelper;

import com.azure.core.http.ProxyOptions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Authenticator;
import okhttp3.Credentials;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;
import t3.utils.certs.trust.CertLoadException;
import t3.utils.certs.trust.CertificateSource;

/**
 * Utility class for certificate and TLS configuration for AI providers.
 */
public class CertificateUtils {

    /**
     * Create a TrustManagerFactory initialized with the app's trusted certificates.
     */
    public static TrustManagerFactory createTrustManagerFactory() throws Exception {
        KeyStore trustStore = buildKeyStore();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initializing from this store means the factory trusts only the certificates loaded here.
        tmf.init(trustStore);
        return tmf;
    }

    /**
     * Create an SSLContext using the provided TrustManagerFactory.
     */
    public static SSLContext createSslContext(TrustManagerFactory tmf) throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are passed, so no client certificate is offered, and the null random
        // source lets the platform choose its default.
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext;
    }

    /**
     * Convert a list of certificates into a PEM formatted string.
     */
    public static String toPemString(List certs) throws IOException {
        List x509Certs = new ArrayList();
        // Certificates that are not X.509 are dropped silently before the PEM is produced.
        for (Certificate c : (List<Certificate>) certs) {
            if (c instanceof X509Certificate) x509Certs.add((X509Certificate) c);
        }
        return KeyPairUtils.printInPemFormat(x509Certs);
    }

    /**
     * Create a proxy authenticator if a proxy username is provided.
     */
    public static Optional<Authenticator> createProxyAuthenticator(ProxyOptions proxyOptions) {
        // Authentication is offered only when proxy options exist and carry a non-blank username.
        boolean enableAuth = null != proxyOptions && StringUtils.isNotBlank(proxyOptions.getUsername());
        Authenticator proxyAuthenticator = (route, response) -> {
            // Returning null when the request already carries credentials stops the client from
            // retrying endlessly after the proxy rejects them.
            if (response.request().header("Proxy-Authorization") != null) {
                return null;
            }
            String credential = Credentials.basic(proxyOptions.getUsername(), proxyOptions.getPassword());
            return response.request().newBuilder()
                    .header("Proxy-Authorization", credential)
                    .build();
        };
        return enableAuth ? Optional.of(proxyAuthenticator) : Optional.empty();
    }


    /**
     * Build a KeyStore containing all trusted certificates from CertificateSource.
     * Only valid X.509 certificates are added.
     */
    public static @NotNull KeyStore buildKeyStore() throws CertLoadException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        List certs = CertificateSource.INSTANCE.getCertificates();
        String certificateContent = toPemString(certs);

        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls creates an empty store, which must happen before any entry can be
        // added.
        trustStore.load(null, null);

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        int i = 0;
        // The lookahead split keeps the BEGIN marker at the start of each chunk; any blank text
        // before the first marker is skipped below.
        String[] certStrings = certificateContent.split("(?=-----BEGIN CERTIFICATE-----)");
        for (String certString : certStrings) {
            if (certString.trim().isEmpty()) continue;
            ByteArrayInputStream bis = new ByteArrayInputStream(certString.getBytes(StandardCharsets.UTF_8));
            try {
                X509Certificate cert = (X509Certificate) cf.generateCertificate(bis);
                // The counter advances only on a successful parse, so aliases stay contiguous
                // (cert-0, cert-1, and so on) even when invalid chunks are logged and skipped.
                trustStore.setCertificateEntry("cert-" + i++, cert);
            } catch (Exception e) {
                Logger.error("Skipping invalid certificate: " + e.getMessage());
            }
        }
        return trustStore;
    }
}
