package t3.utils.export.importui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The options of a BSON folder import: whether each target collection is dropped before it is
 * restored, showing the commands the import runs, and cancelling a running import.
 */
class ImportOptionsTab {
    final ImportPane pane;
    final Composite control;
    final Button dropCheckbox;
    /**
     * notifyChanged passes this value on; it is not read back from dropCheckbox here.
     */
    boolean dropTargets;

    ImportOptionsTab (final Composite parent, final ImportPane pane) {
        this.pane = pane;
        control = new Composite(parent, SWT.NONE);
        // Three columns, one for each of the three controls in a single row.
        control.setLayout(new GridLayout(3, false));
        dropCheckbox = new Button(control, SWT.CHECK);
        dropCheckbox.setText("Drop each target collection before restoring it");
        dropCheckbox.addSelectionListener(new FlagSelectionListener(this));
        final Button actions = new Button(control, SWT.PUSH);
        actions.setText("Show commands");
        actions.addSelectionListener(new ShowActionSelectionListener(this));
        final Button cancelButton = new Button(control, SWT.PUSH);
        cancelButton.setText("Cancel import");
        cancelButton.addSelectionListener(new CancelSelectionListener(this));
    }

    /**
     * The drop option sets the mode of every row.
     */
    void notifyChanged () {
        // Rows made later by reading a folder again start as INSERT, whatever this flag holds.
        pane.setDropTargets(dropTargets);
    }

    void showActions () {
        pane.showCommands();
    }

    void cancel () {
        pane.cancelImport();
    }
}
