/*
 * Opens the import dialog without blocking and checks its list of import kinds and the help text
 * for the chosen kind. It checks that a CSV import offers no selectable target when the owner
 * holds an empty list, and that showing a page fills the page area with exactly one child.
 */
package t3.utils.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.export.importui.ImportSourceNode;
import t3.utils.export.importui.ImportType;
import t3.utils.export.importui.Notification;

class ImportDialogTest {

    @Test
    void listsTheImportKindsWithTheirHelpAndNeedsATarget() {
        Shell shell = new Shell(Display.getDefault());
        Notification owner = new Notification(shell, List.of());
        ImportDialog dialog = new ImportDialog(shell, owner);
        // Without blocking, open returns at once so the test can drive the dialog; the finally
        // block closes it and disposes the shell.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            assertEquals(6, dialog.typeTable.getItemCount());
            assertEquals("BSON - mongodump folder", dialog.typeTable.getItem(3).getText());
            dialog.typeTable.select(1);
            // select alone raises no event, so Selection is fired to update the help text and the
            // chosen type.
            dialog.typeTable.notifyListeners(SWT.Selection, new Event());
            assertTrue(dialog.helpLabel.getText().startsWith("CSV\n\nImport a collection from a CSV formatted file"), dialog.helpLabel.getText());
            assertEquals(ImportType.CSV, dialog.getSelectedType());
            // The owner was built with an empty list. The target combo stays disabled, and the CSV
            // source node for that owner is not selectable.
            assertFalse(dialog.targetCombo.isEnabled());
            assertFalse(ImportSourceNode.forType(owner, ImportType.CSV).isSelectable());

            dialog.showPage(ImportType.CSV, null);
            assertEquals(1, dialog.pageArea.getChildren().length);
            assertTrue(dialog.pageArea.isVisible());
        } finally {
            dialog.close();
            shell.dispose();
        }
    }
}
