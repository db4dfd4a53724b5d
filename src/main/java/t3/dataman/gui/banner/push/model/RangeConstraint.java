/*
 * Matches a release that compares at or above lower and at or below upper, so a release equal to
 * either end matches too.
 */
package t3.dataman.gui.banner.push.model;

import t3.utils.connman.version.ReleaseVersion;

/**
 * "A-B": releases from A to B, both included.
 */
class RangeConstraint implements VersionConstraint {
    private final ReleaseVersion lower;
    private final ReleaseVersion upper;

    RangeConstraint(ReleaseVersion lower, ReleaseVersion upper) {
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public boolean matches(ReleaseVersion version) {
        return version.compareTo(lower) >= 0 && version.compareTo(upper) <= 0;
    }
}
