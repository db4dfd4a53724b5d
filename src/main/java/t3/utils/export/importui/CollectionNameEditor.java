/*
 * Edits the target collection name of one row in the import table; a name that fails validation
 * leaves the row unchanged and shows all the reasons, one per line, in a single dialog.
 */
package t3.utils.export.importui;

import java.util.List;

import t3.utils.NameValidator;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.swt.TextEditingSupport;

/**
 * Cell editor for the collection name column; it writes a new name only after validation passes.
 */
class CollectionNameEditor extends TextEditingSupport {
    final DatabaseImportTab tab;
    public CollectionNameEditor (final DatabaseImportTab tab) {
        super(tab.viewer);
        this.tab = tab;
    }

    protected Object getValue (final Object element) {
        return ((ImportTableEntry) element).getCollectionName();
    }

    protected void setValue (final Object element, final Object name) {
        final String newName = (String) name;
        final List<String> errors = NameValidator.validateCollectionName(newName);
        if (!errors.isEmpty()) {
            ErrorDialogs.showMessage(tab.getShell(), "Invalid Collection Name", String.join("\n", errors));
            return;
        }
        ((ImportTableEntry) element).setCollectionName(newName);
        // The row is redrawn and the tab told of the change only after the entry holds the new
        // name, so a rejected name never reaches changeCallback.
        tab.viewer.update(element, null);
        tab.changeCallback.run();
    }
}
