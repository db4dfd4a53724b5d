package t3.common.license;

import t3.utils.Edition;
import t3.utils.FeatureSwitches;

/**
 * A licence as the program sees it: the edition it grants and the features it holds.
 * {@link #NO_LICENSE} stands for an unlicensed install: no edition and no feature.
 */
public abstract class License {

    /**
     * Restricted and without any feature. getEdition() gives null here, so callers must allow for
     * a null edition.
     */
    public static final License NO_LICENSE = new License() {
        @Override
        public Edition getEdition() {
            return null;
        }

        @Override
        public boolean hasFeature(FeatureSwitches feature) {
            return false;
        }

        @Override
        public boolean isRestricted() {
            return true;
        }

        @Override
        public String toString() {
            return "No license";
        }
    };

    public abstract Edition getEdition();

    public abstract boolean hasFeature(FeatureSwitches feature);

    /** Whether the licence keeps the program restricted (no usable licence, or a read-only lock). */
    public abstract boolean isRestricted();

    /** Whether connections may be shared with the team. */
    public boolean isTeamSharingEnabled() {
        // Off unless a subclass turns it on; CertificateLicense does so only while unrestricted.
        return false;
    }
}
