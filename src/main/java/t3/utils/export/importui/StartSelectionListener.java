/*
 * Selection handler that calls CsvImportTab.showDataMasking directly, without first checking
 * whether a source was chosen.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StartSelectionListener extends SelectionAdapter {
    final CsvImportTab tab;
    StartSelectionListener (final CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        tab.showDataMasking();
    }
}
