package app.utils.connman;

/**
 * The TLS certificate options of a connection, as the connection dialog's SSL tab offers them;
 * the authentication panel drives them for X.509 authentication.
 */
public interface CertificateSupport {

    void setSslEnabled(boolean enabled);

    /** Enables and disables the options after a change. */
    void updateState();

    void setClientCertificateOptional(boolean optional);

    void setClientKeyPasswordOptional(boolean optional);

    /**
     * Tells the options whether X.509 authentication is selected, which makes the client
     * certificate part of the login.
     */
    void setX509Authentication(boolean x509);

    void setClientCertificateEnabled(boolean enabled);

    boolean isUseClientCertificateSelected();

    String getClientCertificatePath();

    String getRootCaCertificatePath();

    boolean isClientCertificatePasswordUsed();

    /** The subject of the client certificate, which X.509 authentication uses as the user name. */
    String getCertificateSubjectName();
}
