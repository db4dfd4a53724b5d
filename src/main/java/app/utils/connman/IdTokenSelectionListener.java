package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Mirrors the "Use ID token instead of Access token" check box into its panel's flag. */
class IdTokenSelectionListener extends SelectionAdapter {
    private final AuthOptionsPanel panel;

    IdTokenSelectionListener(AuthOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // SWT fires no selection event for programmatic setSelection, so only user clicks update
        // the flag.
        panel.idTokenSelected = panel.idTokenButton.getSelection();
    }
}
