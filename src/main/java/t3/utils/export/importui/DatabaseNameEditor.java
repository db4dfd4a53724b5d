/*
 * Inline cell editor for the database name of an ImportTableEntry in DatabaseImportTab's viewer.
 * It validates the typed name and, if any rule fails, shows the errors in a dialog and keeps the
 * old name; otherwise it stores the name, refreshes the row and runs the tab's change callback.
 */
package t3.utils.export.importui;

import java.util.List;

import t3.utils.NameValidator;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.swt.TextEditingSupport;

class DatabaseNameEditor extends TextEditingSupport {
    final DatabaseImportTab tab;
    public DatabaseNameEditor (final DatabaseImportTab tab) {
        super(tab.viewer);
        this.tab = tab;
    }

    protected Object getValue (final Object element) {
        return ((ImportTableEntry) element).getDatabaseName();
    }

    protected void setValue (final Object element, final Object name) {
        // to check name and eventually show error dialog
        final String newName = (String) name;
        final List<String> errors = NameValidator.validateDatabaseName(newName);
        if (!errors.isEmpty()) {
            ErrorDialogs.showMessage(tab.getShell(), "Invalid Database Name", String.join("\n", errors));
            return;
        }
        ((ImportTableEntry) element).setDatabaseName(newName);
        // A null property list makes the viewer refresh every column of the row.
        tab.viewer.update(element, null);
        // Reached only after a valid name is stored, so the callback never sees a rejected value.
        tab.changeCallback.run();
    }
}
