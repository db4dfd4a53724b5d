/*
 * Predicate telling whether a release version satisfies one parsed constraint.
 */
package t3.dataman.gui.banner.push.model;

import t3.utils.connman.version.ReleaseVersion;

public interface VersionConstraint {

    boolean matches(ReleaseVersion version);

}
