/*
 * Moves the dialog to its SSL tab when the link is selected. It climbs the panel's ancestors and
 * selects the first tab titled exactly "SSL" in any enclosing TabFolder.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Switches the connection dialog to its SSL tab, where the certificates are set.
 */
class SslTabLinkListener extends SelectionAdapter {

    private final AuthenticationPanel panel;

    SslTabLinkListener(AuthenticationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A folder that has no such tab is passed over and the climb goes on. If no ancestor has
        // one, nothing happens.
        for (Composite c = panel.getParent(); c != null; c = c.getParent()) {
            if (c instanceof TabFolder) {
                TabFolder folder = (TabFolder) c;
                for (TabItem item : folder.getItems()) {
                    if ("SSL".equals(item.getText())) {
                        folder.setSelection(item);
                        return;
                    }
                }
            }
        }
    }
}
