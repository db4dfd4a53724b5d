/*
 * Selection handler that holds an ImportDialog fixed at construction and passes it to its
 * Notification owner's showDialog on each click, so the same dialog object is used every time.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.ImportDialog;

class ShowDialogSelectionListener extends SelectionAdapter {
    final ImportDialog dialog;
    final Notification owner;
    ShowDialogSelectionListener (final Notification owner, final ImportDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected (final SelectionEvent se) {
        owner.showDialog(dialog);
    }
}
