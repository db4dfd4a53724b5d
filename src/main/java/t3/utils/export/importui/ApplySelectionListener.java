/*
 * Button handler that makes a CsvImportTab apply its pending settings and only then notify
 * listeners of the change.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter {
    final CsvImportTab tab;

    ApplySelectionListener (final CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        tab.apply();
        tab.notifyChanged();
    }
}
