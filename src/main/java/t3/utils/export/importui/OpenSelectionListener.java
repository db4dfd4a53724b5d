/*
 * Button handler that opens CollectionImportTab's selection dialog, the same call its collection
 * double-click handler makes.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectionListener extends SelectionAdapter {
    final CollectionImportTab tab;
    OpenSelectionListener (final CollectionImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        tab.openSelectionDialog();
    }
}
