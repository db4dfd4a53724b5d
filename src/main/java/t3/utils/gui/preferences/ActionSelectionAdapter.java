package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards any selection on the attached widget to the dialog's restoreDefaults.
 */
class ActionSelectionAdapter extends SelectionAdapter {
    final PreferencesDialog owner;

    ActionSelectionAdapter(PreferencesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.restoreDefaults();
    }
}
