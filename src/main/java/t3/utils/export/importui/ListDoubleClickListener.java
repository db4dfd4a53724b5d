/*
 * Mouse handler that makes CollectionImportTab edit its selected entry on double-click; the
 * event's position and button are not examined.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ListDoubleClickListener extends MouseAdapter {
    final CollectionImportTab tab;
    ListDoubleClickListener (final CollectionImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void mouseDoubleClick (final MouseEvent event) {
        tab.editSelected();
    }
}
