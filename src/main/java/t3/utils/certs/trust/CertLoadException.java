package t3.utils.certs.trust;

/**
 * The trusted certificates could not be loaded.
 */
public class CertLoadException extends Exception {

    /**
     * The message names the source; the cause holds the keystore or I/O failure.
     */
    public CertLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
