/*
 * Read-only view over a Certificate3T. Most getters look up one custom parameter string and parse
 * it, falling back to a default when the parameter is absent. Boolean flags default to false, and
 * instants, dates, numbers and enums default to null; getLastName defaults to "" instead. The
 * feature set is copied at construction, and toLicenseSummary and toString combine a subset of the
 * getters.
 */
package t3.common.license.manager;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Set;

import t3.common.lic2.CertParameter;
import t3.common.lic2.Certificate3T;
import t3.utils.Edition;

/**
 * Encapsulates information about a license.
 */
public class LicenseInfo
{
    private final Certificate3T certificate;
    private final Set<String> features;
    /**
     * Matched as a substring of the ENABLED_FEATURES parameter, not looked up in the features set.
     */
    private final String readOnlyLockFeature = "FORCE_READ_ONLY_LOCK";

    public LicenseInfo(Certificate3T certificate, Set<String> features)
    {
        this.certificate = certificate;
        // ImmutableSet.copyOf takes a copy, so later changes to the caller's set are not seen; it
        // throws NullPointerException for a null set or null elements.
        this.features = ImmutableSet.copyOf(features);
    }

    public Certificate3T getCertificate()
    {
        return certificate;
    }

    public Set<String> getFeatures()
    {
        return features;
    }

    public boolean hasLicense()
    {
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
        // such as "yes", yields false, the same as an absent parameter.
        return certificate.getCustomParameterAsOptional(CertParameter.HAS_LICENSE)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public boolean isUsageGranted()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.USAGE_GRANTED)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public String getUsageDeniedReason()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.USAGE_DENIED_REASON).orElse(null);
    }

    public String getLicenseId()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_ID).orElse(null);
    }

    public Edition getEdition()
    {
         // A present value is passed unchanged to Edition.valueOf; only an absent parameter maps
         // to null.
         return certificate.getCustomParameterAsOptional(CertParameter.EDITION_V1)
                .map(Edition::valueOf)
                .orElse(null);
    }

    public boolean isNonCommercial()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_NON_COMMERCIAL)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public boolean isEducational()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_EDUCATIONAL)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public boolean isProjectLicense()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_PROJECT_LICENSE)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }
    
    public boolean isProofOfConcept()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_PROOF_OF_CONCEPT)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }
    

    public Instant getTokenExpires()
    {
        // Instant.parse expects ISO-8601 instant text ending in Z; text in any other form throws
        // DateTimeParseException instead of returning null.
        return certificate.getCustomParameterAsOptional(CertParameter.TOKEN_EXPIRES)
                .map(Instant::parse)
                .orElse(null);
    }

    public Instant getRefreshAfter()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.REFRESH_AFTER)
                .map(Instant::parse)
                .orElse(null);
    }

    public Instant getWarnUserAfter()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.WARN_USER_AFTER)
                .map(Instant::parse)
                .orElse(null);
    }

    public boolean isAutoRenewing()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_AUTO_RENEWING)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public boolean isContactDetailsNeeded()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_CONTACTDETAILS_NEEDED)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public LocalDate getLicenseExpires()
    {
        // LocalDate.parse accepts only a date in the form yyyy-MM-dd, with no time part, and
        // throws on anything else.
        return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_EXPIRES)
                .map(LocalDate::parse)
                .orElse(null);
    }

    public EmailVerificationStatus getEmailVerificationStatus()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.EMAIL_ADDRESS_VERIFICATION_STATUS)
                .map(EmailVerificationStatus::valueOf)
                .orElse(null);
    }

    public boolean isTeamSharingEnabled()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_TEAM_SHARING_ENABLED)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public Integer getTotalMachineSlots()
    {
        // Integer.valueOf throws NumberFormatException for text that is not a plain integer; an
        // absent parameter gives null, not 0.
        return certificate.getCustomParameterAsOptional(CertParameter.TOTAL_MACHINE_SLOTS)
                .map(Integer::valueOf)
                .orElse(null);
    }

    public Integer getTakenMachineSlots()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.TAKEN_MACHINE_SLOTS)
                .map(Integer::valueOf)
                .orElse(null);
    }

    public boolean hasReadOnlyLock() {
        // Checks the raw feature-list string, so any listed name containing FORCE_READ_ONLY_LOCK
        // matches; for example, "A,FORCE_READ_ONLY_LOCK_X" returns true.
        String featureList = certificate.getCustomParameterAsOptional(CertParameter.ENABLED_FEATURES)
                .orElse(null);
        if (featureList == null) {
            return false;
        }

        return featureList.contains(readOnlyLockFeature);
    }

    @Override
    public String toString() {
        return toLicenseSummary().toString();
    }

    /**
     * Uses the parsing getters, so a malformed edition or token-expiry value makes this method,
     * and therefore toString, throw.
     */
    public LicenseSummary toLicenseSummary() {
        LicenseSummary summary = new LicenseSummary()
                .withLicenseId(getLicenseId())
                .withEdition(getEdition())
                .withTokenExpires(getTokenExpires())
                .withProofOfConcept(isProofOfConcept())
                .withProjectLicense(isProjectLicense())
                .withNonCommercial(isNonCommercial())
                .withEducational(isEducational());
        return summary;
    }

    public String getFirstName()
    {
        // Returns null when the parameter is absent, whereas getLastName returns an empty string.
        return certificate.getCustomParameterAsOptional(CertParameter.FIRST_NAME)
                .orElse(null);
    }

    public String getLastName()
    {
        return certificate.getCustomParameterAsOptional(CertParameter.LAST_NAME)
                .orElse("");
    }
}
