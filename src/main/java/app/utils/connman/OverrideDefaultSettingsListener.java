package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the Kerberos service fields while "Override default settings" is checked.
 */
class OverrideDefaultSettingsListener extends SelectionAdapter {
    final AuthenticationPanel panel;

    OverrideDefaultSettingsListener(AuthenticationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads the box after the click, so the fields are visible only while it is checked.
        panel.setServiceFieldsVisible(panel.cbOverrideDefaultSettings.getSelection());
    }
}
