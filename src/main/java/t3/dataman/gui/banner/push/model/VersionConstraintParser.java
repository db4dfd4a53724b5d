/*
 * Turns one textual version constraint into a VersionConstraint, picking the kind from the first
 * character or a dash and parsing each version through ReleaseVersion.fromString. Every parse path
 * throws IllegalArgumentException carrying the text being parsed when a version cannot be read, so
 * callers get one exception type for all bad input.
 */
package t3.dataman.gui.banner.push.model;

import java.util.Optional;

import t3.utils.connman.version.ReleaseVersion;

public class VersionConstraintParser {

    /**
     * Checks run in order, so a leading "<" or ">" wins over a dash later in the string; text with
     * neither prefix nor dash is an exact version. Surrounding whitespace is trimmed first.
     */
    public static VersionConstraint parse(String version) {
        String trimmed = version.trim();
        if (trimmed.startsWith("<")) {
            return parseLessThan(trimmed);
        } else if (trimmed.startsWith(">")) {
            return parseGreaterThan(trimmed);
        } else if (trimmed.contains("-")) {
            return parseRange(trimmed);
        } else {
            return parseExact(trimmed);
        }
    }

    private static VersionConstraint parseLessThan(String version) {
        // Drops the operator and trims, so "< 1.2" and "<1.2" parse alike.
        return findVersion(version.substring(1).trim())
                .map(LessThanConstraint::new)
                .orElseThrow(() -> invalidConstraintError(version));
    }

    private static VersionConstraint parseGreaterThan(String version) {
        return findVersion(version.substring(1).trim())
                .map(GreaterThanConstraint::new)
                .orElseThrow(() -> invalidConstraintError(version));
    }

    private static VersionConstraint parseRange(String version) {
        // Example: "1.2 - 1.5" splits into "1.2 " and " 1.5", each trimmed before parsing.
        // "1.2-1.5-2" gives three parts and "1.2-" gives one, since split drops trailing empty
        // strings, and both are rejected.
        String[] split = version.split("-");
        if (split.length != 2) {
            throw invalidConstraintError(version);
        }
        Optional<ReleaseVersion> lower = findVersion(split[0].trim());
        Optional<ReleaseVersion> upper = findVersion(split[1].trim());
        // Both ends must parse; the bound order is passed on unchecked.
        if (lower.isPresent() && upper.isPresent()) {
            return new RangeConstraint(lower.get(), upper.get());
        } else {
            throw invalidConstraintError(version);
        }
    }

    private static VersionConstraint parseExact(String version) {
        return findVersion(version)
                .map(ExactVersionConstraint::new)
                .orElseThrow(() -> invalidConstraintError(version));
    }

    /**
     * An empty Optional from ReleaseVersion.fromString is what each caller turns into the
     * invalid-constraint exception.
     */
    private static Optional<ReleaseVersion> findVersion(String version) {
        return ReleaseVersion.fromString(version);
    }

    private static IllegalArgumentException invalidConstraintError(String version) {
        return new IllegalArgumentException("Invalid version constraint: " + version);
    }

}
