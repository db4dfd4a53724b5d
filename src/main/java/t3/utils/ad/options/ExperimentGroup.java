/*
 * Defines the A/B experiments, each pairing a property key, the release it arrived in, a supplier
 * that draws a random group and a fallback group. Callers read all four through the getters, and
 * nothing here ever calls a supplier.
 */
package t3.utils.ad.options;

import java.util.function.Supplier;

import t3.utils.connman.version.ReleaseVersion;
import t3.utils.Platform;

public enum ExperimentGroup {
    /** Group to determine (dis)enabled state of Global Toolbar */
    GlobalToolbar(
            "globalToolbarTestGroup",
            ReleaseVersion.of(2023, 4, 1),
            () -> Math.random() > .5 ? "A" : "B",
            "A"),
    /**
     * On Linux this supplier always returns "A". Elsewhere it returns "A" only when Math.random()
     * exceeds 0.5, which is about half the time.
     */
    FeatureTour(
            "featureTourTestGroup",
            ReleaseVersion.of(2023, 4, 1),
            () -> Math.random() > .5 || Platform.isLinux() ? "A" : "B",
            "A");

    private final String propertyString;
    private final ReleaseVersion versionIntroduced;
    /**
     * This is a raw Supplier, so get() yields Object and callers must cast it; both suppliers here
     * only ever produce "A" or "B".
     */
    private final Supplier groupSupplier;
    private final String defaultGroup;

    ExperimentGroup(String propertyString, ReleaseVersion versionIntroduced, Supplier groupSupplier, String defaultGroup) {
        this.propertyString = propertyString;
        this.versionIntroduced = versionIntroduced;
        this.groupSupplier = groupSupplier;
        this.defaultGroup = defaultGroup;
    }

    public String getPropertyString() {
        return propertyString;
    }

    public ReleaseVersion getVersionIntroduced() {
        return versionIntroduced;
    }

    public Supplier getGroupSupplier() {
        return groupSupplier;
    }

    public String getDefaultGroup() {
        return defaultGroup;
    }
}
