package t3.utils.session;

import t3.common.license.manager.LicenseRefresher;
import t3.utils.LicenseManager;
import t3.utils.gui.dialogs.preferences.license.LicenseService;

/**
 * The signed-in user's session in the program.
 */
public final class SessionManager {

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static final SessionManager INSTANCE = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** Ends the account session; the installed licence stays. */
    public void endSession() {
        LicenseService.signedOut();
    }

    /** Ends the account session and drops the installed licence as well. */
    public void endSessionAndReset() {
        endSession();
        // Cleared after sign-out and before the reload, so LicenseManager picks up the state
        // without the licence.
        LicenseRefresher.getInstance().clearLicense();
        LicenseManager.reloadLicense();
    }
}
