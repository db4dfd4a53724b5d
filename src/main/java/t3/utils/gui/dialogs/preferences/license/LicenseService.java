package t3.utils.gui.dialogs.preferences.license;

import java.io.IOException;
import java.util.List;

import t3.admin.AdminPortalEndpointLocator;
import t3.admin.AdminPortalSettings;
import t3.common.auth.AccountDetails;
import t3.common.auth.AuthClient;
import t3.common.auth.AuthConfig;
import t3.common.auth.LoginResult;
import t3.common.license.License;
import t3.common.license.manager.LicenseRefresher;
import t3.utils.LicenseManager;

/**
 * The account and licence state behind the Account and licenses page: the signed-in vendor
 * account (kept for this run of the program) and the licence that the licence gate answers from.
 */
public final class LicenseService {

    /**
     * Volatile, so a session set on one thread is seen by readers on others. Each method copies it
     * to a local once, so one call works on a single session.
     */
    private static volatile LoginResult session;
    private static final Account ACCOUNT = new Account();
    private static final Licenses LICENSES = new Licenses();

    private LicenseService() {
    }

    /** Makes a finished sign-in the account session. */
    public static void signedIn(LoginResult login) {
        session = login;
    }

    public static void signedOut() {
        session = null;
    }

    public static LicenseInfo getLicenseInfo() {
        LoginResult current = session;
        AccountDetails details = current == null ? null : current.getAccountDetails();
        LicenseRefresher refresher = LicenseRefresher.getInstance();
        // Signed in means the session has account details, not merely that a session exists.
        return new LicenseInfo(details != null, details == null ? null : details.getName(),
                details == null ? null : details.getEmail(), LicenseManager.getLicense(), refresher.getLicenseStatus());
    }

    public static AccountDetails getAccountDetails() {
        LoginResult current = session;
        return current == null ? null : current.getAccountDetails();
    }

    public static Account getAccountManager() {
        return ACCOUNT;
    }

    /**
     * Returns the same Account object as getAccountManager.
     */
    public static Account getAuthManager() {
        return ACCOUNT;
    }

    public static Licenses getLicenseManager() {
        return LICENSES;
    }

    /**
     * The licences to list: the one in force (which is the no-license entry on an unlicensed
     * install, shown when {@code includeUnlicensed} is set).
     */
    public static List<License> getLicenses(boolean includeUnlicensed) {
        License license = LicenseManager.getLicense();
        // Empty only for the no-license entry without includeUnlicensed; otherwise exactly one
        // licence.
        return license == License.NO_LICENSE && !includeUnlicensed ? List.of() : List.of(license);
    }

    /** The signed-in account. */
    public static final class Account {

        /** Reads the account's profile again and asks the License Portal for the licence again. */
        public void refresh() throws IOException {
            LoginResult current = session;
            // Without a session, only the licence is refreshed.
            if (current != null) {
                AccountDetails details = new AuthClient(AuthConfig.getDefault())
                        .fetchAccountDetails(current.getTokens().getAccessToken());
                // The tokens are kept and only the details are replaced. A failed fetch throws
                // before this, leaving the session as it was and skipping the licence refresh.
                session = new LoginResult(details, current.getTokens());
            }
            LicenseRefresher.getInstance().refreshLicense();
            // Runs after refreshLicense, so the reload sees the refreshed licence.
            LicenseManager.reloadLicense();
        }

        public void logUserOut() {
            signedOut();
        }
    }

    /** The licences of this install. */
    public static final class Licenses {

        public License getActiveLicense() {
            return LicenseManager.getLicense();
        }

        /** An organisation that runs an Admin Portal manages the licences instead of the user. */
        public boolean isManagedByOrganization() {
            // Either a found Admin Portal endpoint or enabled Admin Portal settings is enough.
            return AdminPortalEndpointLocator.getInstance().isFound() || AdminPortalSettings.getInstance().isEnabled();
        }
    }
}
