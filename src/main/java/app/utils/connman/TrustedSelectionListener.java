package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Mirrors the "Consider target endpoint trusted" check box into its panel's flag. */
class TrustedSelectionListener extends SelectionAdapter {
    private final AuthOptionsPanel panel;

    TrustedSelectionListener(AuthOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Copies the box's new state on each click, so the flag follows the box.
        panel.trustedSelected = panel.trustedButton.getSelection();
    }
}
