package t3.utils.certs;

/**
 * Which certificates a connection's TLS trusts; a connection without a choice uses the default.
 */
public enum CertPreference {
    /**
     * The only value, so every connection's choice is this one.
     */
    DEFAULT
}
