package t3.dataman.gui.banner;

import t3.dataman.gui.banner.push.model.VersionConstraint;

/**
 * One banner: its key, severity (the strip's colour), message (Link text, may hold {@code <a>}
 * links), and, for a dismissible banner, the releases a "don't show again" holds for.
 */
public class BannerMessage {

    /**
     * Picks the banner strip's colour. The order runs from least to most severe.
     */
    public enum Severity {
        HINT,
        WARNING,
        ERROR
    }

    private final BannerKey key;
    private final Severity severity;
    private final String message;
    private final boolean dismissible;
    private final VersionConstraint versionRange;

    /**
     * Values are stored as given, with no checks. The version range only matters when the banner
     * is dismissible.
     */
    public BannerMessage(BannerKey key, Severity severity, String message, boolean dismissible,
            VersionConstraint versionRange) {
        this.key = key;
        this.severity = severity;
        this.message = message;
        this.dismissible = dismissible;
        this.versionRange = versionRange;
    }

    public BannerKey getKey() {
        return key;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public VersionConstraint getVersionRange() {
        return versionRange;
    }
}
