package t3.utils.ui.menu.sharing;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.connman.ConnectionContext;
import t3.utils.gui.MenuBuilder;

/**
 * The team-sharing items of a context menu. The team-sharing server is not part of this build:
 * a licence that includes team sharing gets a plain stand-in that says nothing was shared.
 */
public final class SharingMenu {

    private SharingMenu() {
    }

    /** Share with the scope; disabled with no shareable, or with no scope (the licence has no team sharing). */
    public static void addItems(Menu menu, ConnectionContext shareable, String scope) {
        // With no scope, the label says the licence lacks team sharing and the item stays
        // disabled.
        MenuItem share = MenuBuilder.addItem(scope == null ? "Share with Team (not in your license)" : "Share with " + scope + "...", menu,
                e -> MessageDialog.openInformation(menu.getShell(), "Share with " + scope,
                        "No team-sharing server is configured, so " + shareable.getName() + " was not shared."));
        // Needs both a shareable and a scope, so the action never runs while either is null.
        share.setEnabled(shareable != null && scope != null);
    }
}
