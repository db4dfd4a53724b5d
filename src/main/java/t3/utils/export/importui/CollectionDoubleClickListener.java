/*
 * Mouse handler that opens CollectionImportTab's selection dialog on double-click; other mouse
 * events keep the adapter's empty defaults.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class CollectionDoubleClickListener extends MouseAdapter {
    final CollectionImportTab tab;
    CollectionDoubleClickListener (final CollectionImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void mouseDoubleClick (final MouseEvent e) {
        tab.openSelectionDialog();
    }
}
