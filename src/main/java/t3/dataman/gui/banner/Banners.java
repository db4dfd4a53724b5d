package t3.dataman.gui.banner;

import t3.dataman.gui.banner.push.model.VersionConstraintParser;
import t3.utils.AppRuntime;

/**
 * The program's banners.
 */
public final class Banners {

    /**
     * 1,048,576 bytes. Integer division rounds down: 1,572,864,000 bytes used shows as 1500 MB.
     */
    private static final long MB = 1024 * 1024;

    private Banners() {
    }

    /**
     * Heap use near its maximum; "don't show again" holds for this release.
     */
    public static BannerMessage memoryUsage(long used, long max) {
        return new BannerMessage(BannerKey.CRITICAL_MEMORY_USAGE, BannerMessage.Severity.ERROR,
                "Memory is running low: " + used / MB + " MB of " + max / MB
                        + " MB in use. Close tabs you no longer need, or save your work and restart.",
                true, VersionConstraintParser.parse(AppRuntime.getCurrentVersion().toString()));
    }
}
