/*
 * Lets the user set one target database name for all selected rows of DatabaseImportTab's table at
 * once, through an input dialog that validates the name as it is typed.
 */
package t3.utils.export.importui;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import t3.utils.NameValidator;

class SetTargetDatabaseAction extends SelectionAdapter {
    final DatabaseImportTab tab;
    SetTargetDatabaseAction (final DatabaseImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        // The validator returns null for a valid name and the joined error lines otherwise; the
        // JFace dialog keeps OK disabled while a message is returned.
        final InputDialog input = new InputDialog(tab.getShell(), "Target Database", "Target Database:", null, newDb -> {
            final List<String> errors = NameValidator.validateDatabaseName(newDb);
            return errors.isEmpty() ? null : String.join("\n", errors);
        });
        if (input.open() == Window.OK) {
            for (final TableItem item : tab.table.getSelection()) {
                final Object data = item.getData();
                // Rows whose data is not an ImportTableEntry are logged and skipped, so one such
                // row does not stop the others.
                if (!(data instanceof ImportTableEntry)) {
                    Logger.warn("data of selected TableItem is not an instance of ImportTableEntry\ndata: {}\tdata class: {}", data, data == null ? null : data.getClass());
                } else {
                    ((ImportTableEntry) data).setDatabaseName(input.getValue());
                }
            }
            // Refreshes once after all rows have changed, and only when the dialog was confirmed.
            tab.viewer.refresh();
        }
    }
}
