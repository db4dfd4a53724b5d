/*
 * Matches releases that compare strictly above the bound; the bound itself does not match.
 */
package t3.dataman.gui.banner.push.model;

import t3.utils.connman.version.ReleaseVersion;

/**
 * "&gt;X": releases newer than X.
 */
class GreaterThanConstraint implements VersionConstraint {
    private final ReleaseVersion bound;

    GreaterThanConstraint(ReleaseVersion bound) {
        this.bound = bound;
    }

    @Override
    public boolean matches(ReleaseVersion version) {
        return version.compareTo(bound) > 0;
    }
}
