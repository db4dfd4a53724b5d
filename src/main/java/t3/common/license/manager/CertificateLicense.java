package t3.common.license.manager;

import java.time.Instant;

import t3.common.license.License;
import t3.utils.Edition;
import t3.utils.FeatureSwitches;

/**
 * The licence that an installed licence certificate grants. A feature counts only while the
 * certificate holds a licence, grants usage, its token has not expired, and it lists the feature.
 */
public class CertificateLicense extends License {

    private final LicenseInfo info;

    public CertificateLicense(LicenseInfo info) {
        this.info = info;
    }

    @Override
    public Edition getEdition() {
        return info.getEdition();
    }

    @Override
    public boolean hasFeature(FeatureSwitches feature) {
        // A missing expiry counts as expired. The clock is read on every call, so a feature drops
        // out as soon as the token's time passes, without any refresh.
        Instant expires = info.getTokenExpires();
        // Features match by enum constant name, so renaming a FeatureSwitches constant stops it
        // from matching.
        return info.hasLicense()
                && info.isUsageGranted()
                && expires != null && Instant.now().isBefore(expires)
                && info.getFeatures().contains(feature.name());
    }

    @Override
    public boolean isRestricted() {
        // A read-only lock restricts even a granted licence, though hasFeature does not look at
        // the lock.
        return !info.hasLicense() || !info.isUsageGranted() || info.hasReadOnlyLock();
    }

    @Override
    public boolean isTeamSharingEnabled() {
        // Team sharing needs both an unrestricted licence and the certificate's own flag.
        return !isRestricted() && info.isTeamSharingEnabled();
    }

    @Override
    public String toString() {
        return info.toString();
    }
}
