package t3.common.license.portal;

/**
 * The License Portal refused a request, or its answer could not be used.
 */
public class LicensePortalException extends Exception {

    private final int statusCode;

    public LicensePortalException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public LicensePortalException(String message) {
        // -1 marks a refusal without an HTTP status, such as a certificate that could not be
        // verified.
        this(-1, message);
    }

    /**
     * The HTTP status of the refusal, or -1 if the portal did not answer with one.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
