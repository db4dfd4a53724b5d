package app.utils.connman;

import com.mongodb.AuthenticationMechanism;

import t3.utils.Edition;
import t3.utils.LicenseManager;

/**
 * The authentication modes a connection offers, with the driver mechanism each maps to.
 */
public enum AuthMechanismType {
    /**
     * NONE has no driver mechanism, so fromAuthString never matches it and returns it only as the
     * fallback.
     */
    NONE("None", null, false),
    SHA256("SCRAM-SHA-256", AuthenticationMechanism.SCRAM_SHA_256, false),
    SHA1("SCRAM-SHA-1", AuthenticationMechanism.SCRAM_SHA_1, false),
    X509("X.509", AuthenticationMechanism.MONGODB_X509, false),
    KERBEROS("Kerberos", AuthenticationMechanism.GSSAPI, true),
    /**
     * LDAP goes through the PLAIN mechanism, so fromAuthString("PLAIN") yields LDAP.
     */
    LDAP("LDAP", AuthenticationMechanism.PLAIN, true),
    MONGODB_AWS("AWS IAM", AuthenticationMechanism.MONGODB_AWS, true),
    OIDC("OIDC", AuthenticationMechanism.MONGODB_OIDC, true);

    public static final AuthMechanismType DEFAULT = NONE;

    private final String displayName;
    private final AuthenticationMechanism mechanism;
    /** Only the Ultimate (Enterprise) edition may use the mode. */
    private final boolean ultimateOnly;

    AuthMechanismType(String displayName, AuthenticationMechanism mechanism, boolean ultimateOnly) {
        this.displayName = displayName;
        this.mechanism = mechanism;
        this.ultimateOnly = ultimateOnly;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The display name, marked when the installed licence does not cover the mode.
     */
    public String getDisplayNameWithLicenseRestriction() {
        // Only marks the name outside the Enterprise edition; choosing the mode is not stopped
        // here.
        if (ultimateOnly && LicenseManager.getLicense().getEdition() != Edition.ENTERPRISE) {
            return displayName + " (requires Nimbus Desk Ultimate)";
        }
        return displayName;
    }

    /**
     * The type for a driver mechanism name such as "SCRAM-SHA-1"; NONE for null, empty or unknown.
     */
    public static AuthMechanismType fromAuthString(String authString) {
        for (AuthMechanismType type : values()) {
            // Case is ignored, so "scram-sha-1" gives SHA1. A null or empty string matches no name
            // and falls through to NONE.
            if (type.mechanism != null && type.mechanism.getMechanismName().equalsIgnoreCase(authString)) {
                return type;
            }
        }
        return NONE;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
