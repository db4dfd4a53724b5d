package t3.common.license.manager;

/**
 * Whether the licence holder's email address is verified, as the certificate states it.
 */
public enum EmailVerificationStatus {
    VERIFIED,
    NOT_VERIFIED
}
