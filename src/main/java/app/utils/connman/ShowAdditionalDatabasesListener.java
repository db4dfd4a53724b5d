package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the database-name field while "manually list additional databases" is ticked.
 */
class ShowAdditionalDatabasesListener extends SelectionAdapter {

    private final AuthenticationPanel panel;

    ShowAdditionalDatabasesListener(AuthenticationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setRolesPanelVisible(true);
    }
}
