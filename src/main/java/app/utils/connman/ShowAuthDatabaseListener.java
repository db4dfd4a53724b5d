package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Mirrors the "always show the authentication database" check box into the panel's data.
 */
class ShowAuthDatabaseListener extends SelectionAdapter {

    private final AuthenticationPanel panel;

    ShowAuthDatabaseListener(AuthenticationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Copies the box's new state on each click, so the field follows the box.
        panel.showAuthDatabase = panel.cbShowAuthDatabase.getSelection();
    }
}
