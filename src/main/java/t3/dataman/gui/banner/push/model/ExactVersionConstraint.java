/*
 * Matches a release only when ReleaseVersion.equals finds it equal to the stored one.
 */
package t3.dataman.gui.banner.push.model;

import t3.utils.connman.version.ReleaseVersion;

/**
 * "X": that release only.
 */
class ExactVersionConstraint implements VersionConstraint {
    private final ReleaseVersion version;

    ExactVersionConstraint(ReleaseVersion version) {
        this.version = version;
    }

    @Override
    public boolean matches(ReleaseVersion version) {
        return this.version.equals(version);
    }
}
