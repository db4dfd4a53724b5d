/*
 * Turns certificates into concatenated PEM blocks by encoding the bytes from getEncoded as Base64.
 * An empty list gives an empty string.
 */
package t3.common.lic2;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

/**
 * Writes certificates as PEM text.
 */
public final class KeyPairUtils {

    private KeyPairUtils() {
    }

    /** Each certificate as a BEGIN/END CERTIFICATE block, one after the other. */
    public static String printInPemFormat(List<X509Certificate> certificates) throws IOException {
        // The MIME encoder breaks lines at 64 characters with "\n" but adds no final separator, so
        // an explicit "\n" is written before the END line.
        Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes());
        StringBuilder pem = new StringBuilder();
        for (X509Certificate certificate : certificates) {
            try {
                pem.append("-----BEGIN CERTIFICATE-----\n")
                        .append(encoder.encodeToString(certificate.getEncoded()))
                        .append("\n-----END CERTIFICATE-----\n");
            } catch (CertificateEncodingException e) {
                // One certificate that cannot be encoded aborts the whole call, and the text built
                // so far is dropped.
                throw new IOException("Cannot encode " + certificate.getSubjectX500Principal(), e);
            }
        }
        return pem.toString();
    }
}
