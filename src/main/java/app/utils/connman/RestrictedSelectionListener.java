/*
 * Keeps the panel's restricted-network flag equal to its check box on each click.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Mirrors the restricted-network check box into the panel's flag.
 */
class RestrictedSelectionListener extends SelectionAdapter {

    private final AuthOptionsPanel panel;

    RestrictedSelectionListener(AuthOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The selection is read after SWT has already toggled it, so the flag gets the new state.
        panel.restrictedSelected = panel.restrictedButton.getSelection();
    }
}
