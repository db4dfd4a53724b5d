package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Mirrors the "show all databases in the user's roles" check box into the panel's data.
 */
class ShowAllDatabasesListener extends SelectionAdapter {

    private final AuthenticationPanel panel;

    ShowAllDatabasesListener(AuthenticationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Copies the box's new state on each click, so the field follows the box.
        panel.showAllDatabases = panel.cbShowAllDatabases.getSelection();
    }
}
