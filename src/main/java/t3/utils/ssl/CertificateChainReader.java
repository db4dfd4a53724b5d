package t3.utils.ssl;

import java.net.Proxy;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

/**
 * Reads the certificate chain that a server presents, to explain TLS failures in diagnostics (for
 * example a proxy that replaces the server's certificate). The chain is read whether or not it is
 * trusted; nothing is sent over the connection.
 */
public final class CertificateChainReader {

    private CertificateChainReader() {
    }

    /**
     * @return the server's chain, or an empty array for a plain http address or when no TLS
     *         connection could be made
     */
    public static Certificate[] readChain(URL url, Proxy proxy) {
        // Plain http has no chain, so nothing is connected.
        if (!"https".equalsIgnoreCase(url.getProtocol())) {
            return new Certificate[0];
        }
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
            SSLContext context = SSLContext.getInstance("TLS");
            // Accepts every chain, so the handshake completes even for an untrusted or replaced
            // certificate, which is what the diagnostics must show.
            context.init(null, new TrustManager[] {new RecordingTrustManager()}, null);
            connection.setSSLSocketFactory(context.getSocketFactory());
            // A certificate issued for another host name must still be read.
            connection.setHostnameVerifier((host, session) -> true);
            // 30 seconds each for connect and read, so an unresponsive server cannot hang the
            // diagnostics.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.connect();
            // The handshake alone yields the chain; no request is written.
            return connection.getServerCertificates();
        } catch (Exception e) {
            // Any failure gives an empty array rather than an exception.
            Logger.warn(e, "Cannot read the certificate chain of " + url);
            return new Certificate[0];
        } finally {
            if (connection != null) {
                // Runs whether the read succeeded or not.
                connection.disconnect();
            }
        }
    }

    /** Accepts any chain, so that an untrusted one can still be read and shown. */
    private static final class RecordingTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
