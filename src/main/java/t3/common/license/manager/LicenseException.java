package t3.common.license.manager;

/**
 * Unchecked exception for license related failures.
 */
public class LicenseException extends RuntimeException {
    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(Throwable cause) {
        super(cause);
    }
}
