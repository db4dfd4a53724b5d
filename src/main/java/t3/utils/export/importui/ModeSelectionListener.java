/*
 * Maps the text picked in CsvImportTab's mode combo back to a TransferMode and stores it before
 * notifying listeners.
 */
package t3.utils.export.importui;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.TransferMode;

class ModeSelectionListener extends SelectionAdapter {
    final CsvImportTab tab;
    ModeSelectionListener (final CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        final String selectedText = tab.modeCombo.getText();
        // Matches the combo text against each mode's long description; unmatched text leaves the
        // mode unchanged, but listeners are still notified.
        final TransferMode selected = Arrays.stream(TransferMode.values()).filter(m -> m.toLongDescription().equals(selectedText)).findFirst().orElse(null);
        if (selected != null) {
            tab.mode = selected;
        }
        tab.notifyChanged();
    }
}
