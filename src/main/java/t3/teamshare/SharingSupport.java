package t3.teamshare;

import app.utils.connman.ConnectionContext;
import t3.dataman.gui.listeners.SelectedConnection;

/** Team sharing: what of a connection goes to the team. */
public final class SharingSupport {

    private SharingSupport() {
    }

    /**
     * A copy of the selected connection as the team gets it: its secrets are stripped, unless
     * sharing passwords is switched on. The selected connection keeps its own.
     */
    public static ConnectionContext toShareable(SelectedConnection selected) {
        // Secrets are stripped on the new ConnectionContext, after copying, and not on the
        // selected connection.
        ConnectionContext shareable = new ConnectionContext().copyFrom(selected.getConnection(), true);
        shareable.stripSecrets();
        return shareable;
    }
}
