/*
 * Opens the data masking view for CollectionImportTab only once a source is chosen; otherwise it
 * shows an error dialog asking for a source collection.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.ErrorDialogs;

class PreviewSelectionListener extends SelectionAdapter {
    final CollectionImportTab tab;
    PreviewSelectionListener (final CollectionImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        // A null sourceDatabase or an empty collection name counts as no selection.
        if (tab.sourceDatabase != null && !tab.sourceCollectionName.equals("")) {
            tab.showDataMasking();
        } else {
            ErrorDialogs.showMessage(tab.getShell(), "Collection Import - Data Masking", "Please select a source collection first");
        }
    }
}
