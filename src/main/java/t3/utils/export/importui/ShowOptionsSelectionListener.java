/*
 * Expands CsvImportTab's options section on selection and then notifies listeners; this handler
 * only expands and never collapses.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowOptionsSelectionListener extends SelectionAdapter {
    final CsvImportTab tab;
    ShowOptionsSelectionListener (final CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        tab.setExpanded(true);
        tab.notifyChanged();
    }
}
