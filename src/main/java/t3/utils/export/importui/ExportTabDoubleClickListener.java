/*
 * Mouse handler that asks CsvImportTab to edit its selected entry on double-click; other mouse
 * events keep the adapter's empty defaults.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ExportTabDoubleClickListener extends MouseAdapter {
    final CsvImportTab tab;
    ExportTabDoubleClickListener (final CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void mouseDoubleClick (final MouseEvent e) {
        tab.editSelected();
    }
}
