package t3.common.license.manager;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Timer;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.portal.ActivationRequest;
import t3.common.license.portal.LicensePortalClient;
import t3.common.license.portal.LicensePortalException;
import t3.dataman.gui.AppWindow;
import t3.utils.widgets.PaintUtil;

/**
 * A helper class to periodically ask the license server for a new license
 * and keep it in the license store.
 */
public class LicenseRefresher
{
    private static LicenseRefresher instance;

    /**
     * To obtain the singleton instance.
     *
     * @return the instance
     */
    public static synchronized LicenseRefresher getInstance() {
        if (instance == null) {
            // Built lazily under the class lock, so concurrent callers share one instance with the
            // default store and portal client.
            instance = new LicenseRefresher(Notification.getInstance(), new LicensePortalClient());
        }
        return instance;
    }

    private final Notification store;
    private final LicensePortalClient client;
    /**
     * Daemon timer, so a pending refresh never keeps the JVM alive on its own.
     */
    private final Timer timer = new Timer("Periodic license refresh timer", true);
    /**
     * Counts failed installs in a row; it returns to zero after the next successful fetch.
     */
    private int failureCount = 0;

    /**
     * Normally, LicenseRefresher runs as a singleton (see static getInstance()
     * method above). The constructor is package-private, so LicenseRefresher
     * can also be instantiated with custom objects.
     *
     * @param store  The store to store the license in.
     * @param client The client to communicate with the LicensePortal.
     */
    LicenseRefresher(Notification store, LicensePortalClient client)
    {
        this.store = store;
        this.client = client;
    }

    /**
     * Start the periodic refreshing of the license. This will schedule a timer
     * to run in the background and periodically ask the LicensePortal for a new
     * valid certificate.
     */
    public void scheduleRefresh()
    {
        Duration initialDelay = Duration.ofMinutes(5);
        if (t3.utils.FeatureFlags.isDebugMode()) {
            // Shorter refresh interval in debug mode.
            initialDelay = Duration.ofSeconds(30);
        }
        // The same duration is both the first delay and the period: every 5 minutes, or every 30
        // seconds in debug mode.
        timer.schedule(new RefreshTask(this), initialDelay.toMillis(), initialDelay.toMillis());
    }

    /**
     * Check if the license information stored is due and, if necessary, load a
     * new one from the License Portal
     */
    final void refreshIfDue()
    {
        Logger.debug("Periodic license refresh - checking if refresh is due");
        LicenseInfo info = store.getLicenseInfo();
        // Nothing is stored yet, so there is no refresh time to compare against.
        if (info == null)
        {
            return;
        }

        // getRefreshAfter() is null when the certificate lacks that parameter, and isBefore would
        // then throw.
        if (info.getRefreshAfter().isBefore(Instant.now()))
        {
            Logger.debug("Periodic license refresh - refreshing license");

            // This goes through the singleton, not this instance, so a refresher built with a
            // custom store still refreshes the singleton's store.
            getInstance().refreshLicense();
            // Flag reload and view update run later via PaintUtil, away from the refresh thread;
            // the window may not exist yet.
            PaintUtil.invokeLater(() -> {
                t3.utils.LicenseManager.reloadLicense();
                AppWindow window = AppWindow.getInstance();
                if(window != null) window.refreshLicenseView();
            });
        }
    }

    /**
     * Returns the license for the currently loaded license information.
     *
     * @return The license, or the no-license default if none is loaded
     */
    public License getDiagnosticReport()
    {
        LicenseInfo info = store.getLicenseInfo();
        if (info == null)
        {
            return License.NO_LICENSE;
        }
        else if (!info.hasLicense())
        {
            return License.NO_LICENSE;
        }
        else
        {
            // A certificate that CertificateLicense cannot build from is logged and treated as no
            // license, not thrown.
            try
            {
                return new CertificateLicense(info);
            }
            catch (Exception e)
            {
                Logger.error(e);
                return License.NO_LICENSE;
            }
        }
    }

    /**
     * Erase the current store by setting the certificate to <code>null</code>.
     */
    public void clearLicense()
    {
        store.setLicenseInfo(null);
    }

    /**
     * Requests a new certificate from the License Portal with the default timeout
     * and stores it in the license store.
     */
    public void refreshLicense()
    {
        installLicense(-1);
    }

    /**
     * Requests a new certificate from the License Portal and stores it in the
     * license store, regardless of whether we already have one.
     *
     * @param timeoutInMilliseconds - timeout in millisecond , if <=0 (ie: -1) value will be default to 30000
     */
    public void installLicense(int timeoutInMilliseconds)
    {
        //We need a timeout value, lets make it a default of 30000 if the parameter is wrong
        int timeout = 30000;

        // Zero or negative falls back to the 30000 ms default; for example -1 gives 30000.
        if (timeoutInMilliseconds > 0)
        {
            timeout = timeoutInMilliseconds;
        }

        try
        {
            // Notice that we replace even a non-expired license by a new valid one
            LicenseInfo info = client.fetchLicense(timeout);
            store.setLicenseInfo(info);
            failureCount = 0;
        }
        catch (Exception e)
        {
            // Failures are logged, not thrown, and the old license stays in the store.
            Logger.warn(e, "Failed to install license");
            failureCount++;
        }
        // Stamped on success and on failure alike, so it marks the last attempt, not the last
        // success.
        store.setLastRefresh(Instant.now());
    }

    public LicenseStatus getLicenseStatus()
    {
        LicenseInfo info = store.getLicenseInfo();
        Instant last = store.getLastRefresh();
        // Valid only if the last attempt came after the refresh time; a null refresh time here
        // throws.
        boolean isValid = info != null && last != null && last.isAfter(info.getRefreshAfter());
        // Requires now to be past the warn-user time; a missing warn time throws once the earlier
        // checks pass.
        isValid = isValid && Instant.now().isAfter(info.getWarnUserAfter());
        isValid = isValid && info.hasLicense();

        Duration validFor;
        if (info != null)
        {
            // Negative once the token has expired; a null expiry throws.
            validFor = Duration.between(Instant.now(), info.getTokenExpires());
        }
        else
        {
            validFor = Duration.ZERO;
        }

        return new LicenseStatus(isValid, validFor, failureCount);
    }

    public boolean isContactDetailsNeeded()
    {
        LicenseInfo info = store.getLicenseInfo();
        return info != null && info.isContactDetailsNeeded();
    }

    public String getFirstName()
    {
        LicenseInfo lInfo = store.getLicenseInfo();
        return lInfo != null ? lInfo.getFirstName() : "";
    }

    public String getLastName()
    {
        LicenseInfo lInfo = store.getLicenseInfo();
        return lInfo != null ? lInfo.getLastName() : "";
    }

    public void activateLicense(String accountId, String deviceId, String licenseId) throws LicensePortalException, IOException
    {
        // Uses a new default client, not the injected one, then refreshes to fetch the license
        // that was just activated.
        new LicensePortalClient().activate(new ActivationRequest(accountId, deviceId, licenseId));
        refreshLicense();
    }
}
