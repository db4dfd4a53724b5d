package t3.utils;

import t3.utils.connman.version.ReleaseVersion;

/** The running program: its release and the edition its licence grants. */
public final class AppRuntime {

    /**
     * Eager singleton holding no state. The edition is asked of LicenseManager on every call.
     */
    private static final AppRuntime INSTANCE = new AppRuntime();

    /** This build's release. */
    private static final ReleaseVersion CURRENT_VERSION = ReleaseVersion.of(2025, 1, 0);

    private AppRuntime() {
    }

    public static AppRuntime getInstance() {
        return INSTANCE;
    }

    public static ReleaseVersion getCurrentVersion() {
        return CURRENT_VERSION;
    }

    /** The licensed edition; null for an unlicensed install. */
    public Edition getContext() {
        return LicenseManager.getLicense().getEdition();
    }
}
