package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.gui.AppWindow;
import t3.utils.AppPaths;
import t3.utils.connman.model.HostEndpoint;
import t3.utils.gui.ImportDialog;

/** Edit > Import... of the main window offers the connections opened from the Connection Manager as targets. */
class ImportTargetsTest {

    @TempDir
    Path dataDir;

    /**
     * Menu texts include the & mnemonic marker, so callers pass it; get() fails the test when no
     * item matches.
     */
    static MenuItem item(MenuItem[] items, String text) {
        return Arrays.stream(items).filter(i -> text.equals(i.getText())).findFirst().get();
    }

    /**
     * Walks the tree depth-first and adds the items of each Combo, in tree order.
     */
    static void combos(Composite root, List<String[]> found) {
        for (Control c : root.getChildren()) {
            if (c instanceof Combo combo)
                found.add(combo.getItems());
            if (c instanceof Composite composite)
                combos(composite, found);
        }
    }

    @Test
    void theImportDialogsTargetsAreTheOpenConnections() throws Exception {
        // Set before the window is created so anything it saves goes into the temp folder.
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        MongoServer server = MongoStandIn.start(0);
        AppWindow window = new AppWindow(Display.getDefault());
        try {
            ConnectionContext cc = new ConnectionContext();
            cc.setName("Stand-in");
            cc.setStandaloneServer(new HostEndpoint("127.0.0.1", server.getLocalAddress().getPort()));
            ConnectionInfo open = window.getConnectionManager().connect(cc);
            // Exactly this one connection must be open before the import dialog is shown.
            assertEquals(List.of(open), window.getConnectionManager().getOpenConnections());

            List<String[]> found = new ArrayList<>();
            // Queued now, run once the import dialog's modal loop dispatches events; closing the
            // dialog lets the menu selection below return.
            Display.getDefault().asyncExec(() -> {
                for (Shell s : Display.getDefault().getShells()) {
                    if (s.getData() instanceof ImportDialog dialog) {
                        combos(s, found);
                        dialog.close();
                    }
                }
            });
            MenuItem edit = item(window.getShell().getMenuBar().getItems(), "&Edit");
            item(edit.getMenu().getItems(), "&Import...").notifyListeners(SWT.Selection, null);

            assertEquals(1, found.size());
            assertEquals(List.of("Stand-in"), List.of(found.get(0)));
            // Closed inside the try so the connection ends before the window is disposed.
            open.close();
        } finally {
            // Runs even when an assert fails, so the window, the server and the data folder
            // property never outlive the test.
            window.getShell().dispose();
            server.shutdownNow();
            System.clearProperty(AppPaths.DATA_DIR_PROPERTY);
        }
    }
}
