package t3.dataman.gui.listeners;

import app.utils.connman.ConnectionContext;
import t3.utils.LicenseManager;

/**
 * The connection selected in the main window, as the sharing items of a context menu see it.
 */
public final class SelectedConnection {

    private final ConnectionContext connection;

    public SelectedConnection(ConnectionContext connection) {
        this.connection = connection;
    }

    public ConnectionContext getConnection() {
        return connection;
    }

    /** Whom a connection is shared with: the team, when the licence includes team sharing; else null. */
    public static String getSharingScope() {
        // Read from the licence on each call, so a licence change shows at once; null when team
        // sharing is off.
        return LicenseManager.getLicense().isTeamSharingEnabled() ? "Team" : null;
    }
}
