package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the AWS session token row while its check box is ticked.
 */
class SessionTokenToggleListener extends SelectionAdapter {

    private final AuthenticationPanel panel;

    SessionTokenToggleListener(AuthenticationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads the box after the click, so the row is visible only while the box is ticked.
        panel.setSessionTokenVisible(panel.cbIncludeSessionToken.getSelection());
    }
}
