package t3.utils;

import t3.common.license.License;

/**
 * The state of the running program. It is locked while no licence is installed.
 */
public final class AppState {
    private static final AppState INSTANCE = new AppState();

    private AppState() {
    }

    public static AppState getInstance() {
        return INSTANCE;
    }

    public boolean isLocked() {
        // Identity check: the program is locked only while the licence is the NO_LICENSE constant
        // itself.
        return LicenseManager.getLicense() == License.NO_LICENSE;
    }
}
