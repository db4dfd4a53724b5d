/*
 * Copies the header checkbox into the CSV options' firstLineHoldsNames, then updates the tab's
 * controls before notifying listeners, so listeners see controls that match the new flag.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter {
    final CsvImportTab tab;
    ToggleSelectionListener (final CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        tab.options.firstLineHoldsNames = tab.headerCheckbox.getSelection();
        tab.updateControls();
        tab.notifyChanged();
    }
}
