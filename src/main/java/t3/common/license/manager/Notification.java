package t3.common.license.manager;

import java.time.Instant;

/**
 * The licence store: the licence certificate last fetched from the License Portal, and when the
 * last refresh was tried. It lives in memory, so a start always begins without a licence.
 */
class Notification {

    /**
     * One store per class loader, created when the class loads.
     */
    private static final Notification INSTANCE = new Notification();

    /**
     * Null until a licence is set.
     */
    private LicenseInfo licenseInfo;
    private Instant lastRefresh;

    static Notification getInstance() {
        return INSTANCE;
    }

    /**
     * Each read or write is atomic on its own; a read followed by a write across two calls is not.
     */
    synchronized LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    synchronized void setLicenseInfo(LicenseInfo licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    synchronized Instant getLastRefresh() {
        return lastRefresh;
    }

    synchronized void setLastRefresh(Instant lastRefresh) {
        this.lastRefresh = lastRefresh;
    }
}
