/*
 * Matches releases that compare strictly below the bound; the bound itself does not match.
 */
package t3.dataman.gui.banner.push.model;

import t3.utils.connman.version.ReleaseVersion;

/**
 * "&lt;X": releases older than X.
 */
class LessThanConstraint implements VersionConstraint {
    private final ReleaseVersion bound;

    LessThanConstraint(ReleaseVersion bound) {
        this.bound = bound;
    }

    @Override
    public boolean matches(ReleaseVersion version) {
        return version.compareTo(bound) < 0;
    }
}
