package t3.dataman.gui.intellishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.gui.AppWindow;
import t3.dataman.gui.listeners.QueryPanel;
import t3.utils.CloseState;
import t3.utils.connman.model.HostEndpoint;
import t3.utils.editor.EditorFileActions;
import t3.utils.settings.groups.BehaviorSettings;
import t3.utils.shell.ShellHandle;

/** IntelliShell, the collection tab and script files, as the main window opens them. */
class IntelliShellTargetTest {

    /**
     * These are shared by all tests in this class, so each test must leave the orders collection
     * with its two documents.
     */
    private static MongoServer server;
    private static ConnectionInfo connection;
    private static AppWindow window;
    private static Display display;

    @BeforeAll
    static void open() throws Exception {
        server = MongoStandIn.start(0);
        ConnectionContext context = new ConnectionContext();
        context.setName("local");
        context.setStandaloneServer(new HostEndpoint("127.0.0.1", server.getLocalAddress().getPort()));
        Path mongosh = Path.of(System.getenv("HOME"), ".cache/dataman/mongosh/node_modules/.bin/mongosh");
        if (t3.utils.settings.AppPreferences.getInstance().getDefaultShellProvider() == null) {
            // mongosh is not on the PATH: the connection names the one .ci/run installs
            context.setUseGlobalSettings(false);
            context.setDumpToolProvider(new ShellHandle(mongosh));
        }
        connection = context.connect();
        // Tests wait for exactly these two documents, so any test that adds one removes it again.
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("item", "pen"), new Document("item", "ink")));
        display = Display.getDefault();
        window = new AppWindow(display);
        window.open();
    }

    @AfterAll
    static void close() {
        window.getShell().dispose();
        connection.close();
        server.shutdownNow();
    }

    private static void waitFor(BooleanSupplier condition) {
        assertTrue(t3.utils.EventLoop.runUntil(condition, 30000), "timed out");
    }

    /** Presses the button of that label in the next dialog that opens. */
    private static void answer(String label) {
        // The timer fires from the event loop that an open dialog runs, so answer must be called
        // before the action that opens the dialog. It looks again every 100 ms until a button with
        // that label has been pressed.
        display.timerExec(100, () -> {
            for (Shell shell : display.getShells()) {
                if (shell != window.getShell() && shell.isVisible() && press(shell, label)) {
                    return;
                }
            }
            answer(label);
        });
    }

    /**
     * Searches depth first and presses only the first matching button.
     */
    private static boolean press(Control control, String label) {
        if (control instanceof Button button && label.equals(button.getText())) {
            button.notifyListeners(SWT.Selection, new Event());
            return true;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite composite) {
            for (Control child : composite.getChildren()) {
                if (press(child, label)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void runsScriptsWithStatusAndAsksBeforeDestructiveOnes() {
        IntelliShellTarget shell = window.openIntelliShell(connection);
        // The status holds the host once the shell is connected, and the database it shows is
        // test.
        waitFor(() -> shell.getStatusText().startsWith("127.0.0.1:"));
        assertEquals("127.0.0.1:" + server.getLocalAddress().getPort() + "/test", shell.getStatusText());

        shell.run("db.getSiblingDB('shop').orders.countDocuments()");
        // The output is compared whole, trailing newline included.
        waitFor(() -> shell.getOutput().equals("2\n"));

        // The setting is global, so its former value is put back after the check.
        boolean warning = BehaviorSettings.getInstance().isEnableDestructiveCommandWarning();
        BehaviorSettings.getInstance().setEnableDestructiveCommandWarning(true);
        try {
            // Queued before run, which opens the confirmation. Cancel leaves both documents in
            // place.
            answer("Cancel");
            shell.run("db.getSiblingDB('shop').orders.drop()");
            assertEquals(2, connection.getDatabase("shop").getCollection("orders").countDocuments());
        } finally {
            BehaviorSettings.getInstance().setEnableDestructiveCommandWarning(warning);
        }
        assertEquals(window.getActiveContext(), connection);

        // Closing the tab frees its panel, and the panel closes its shell.
        java.util.Arrays.stream(window.getEditorTabs().getTabs()).filter(t -> t.getPanel() == shell).findFirst().orElseThrow().getItem().dispose();
        assertTrue(shell.isDisposed());
        // The shell process stops some time after the tab is gone, so this waits for it.
        waitFor(() -> !shell.getMongoShell().isRunning());
    }

    @Test
    void destructivePatterns() {
        assertTrue(IntelliShellTarget.isDestructive("db.orders.drop()"));
        // A rename counts only with dropTarget true, even when the call spans lines.
        assertTrue(IntelliShellTarget.isDestructive("db.orders.renameCollection('old', {\n  dropTarget: true\n})"));
        // $unset counts as destructive while $set does not, and a field named dropped is not a
        // drop.
        assertTrue(IntelliShellTarget.isDestructive("db.orders.updateMany({}, {$unset: {note: ''}})"));
        assertTrue(IntelliShellTarget.isDestructive("db.dropDatabase()"));
        assertFalse(IntelliShellTarget.isDestructive("db.orders.updateMany({}, {$set: {note: ''}})"));
        assertFalse(IntelliShellTarget.isDestructive("db.orders.find({dropped: true})"));
    }

    @Test
    void collectionTabShowsRefreshesAndExportsItsDocuments() {
        QueryPanel panel = window.openCollection(connection, "shop", "orders");
        waitFor(() -> panel.getDocuments().size() == 2);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "nib"));
        // Refresh is the first item of the documents view's tool bar.
        ToolItem refresh = java.util.Arrays.stream(panel.getDocsView().getChildren()).filter(c -> c instanceof org.eclipse.swt.widgets.ToolBar)
                .map(c -> ((org.eclipse.swt.widgets.ToolBar) c).getItem(0)).findFirst().orElseThrow();
        assertEquals("Refresh", refresh.getToolTipText());
        refresh.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> panel.getDocuments().size() == 3);
        assertEquals(3, panel.getDocsView().getViewer().getTable().getItemCount());
        // Explain needs the licensed visual-explain feature: without a licence it only says so.
        int shells = display.getShells().length;
        answer("OK");
        java.util.Arrays.stream(refresh.getParent().getItems()).filter(i -> "Explain".equals(i.getText())).findFirst()
                .orElseThrow().notifyListeners(SWT.Selection, new Event());
        assertEquals(shells, display.getShells().length);
        // Puts the collection back to two documents for the other tests.
        connection.getDatabase("shop").getCollection("orders").deleteOne(new Document("item", "nib"));

        // The context menu: on a document its items and actions, then Refresh, then sharing, which no licence here includes.
        org.eclipse.swt.widgets.Table table = panel.getDocsView().getViewer().getTable();
        // Empty texts are separators. Below the rows the menu holds only Refresh and sharing, so
        // item 2 there is the sharing entry, which stays disabled.
        assertEquals(List.of("Copy", "", "Export Results...", "Explain", "Refresh", "", "Share with Team (not in your license)"), contextMenu(table, 0));
        assertEquals(List.of("Refresh", "", "Share with Team (not in your license)"), contextMenu(table, table.getItemCount()));
        assertFalse(table.getMenu().getItem(2).isEnabled());
        // Hiding and showing the menu again rebuilds it for the selected row, so item 0 is Copy.
        table.setSelection(0);
        table.getMenu().notifyListeners(SWT.Hide, new Event());
        contextMenu(table, 0);
        table.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
        org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(display);
        // Copy puts the first document's JSON and a newline on the clipboard.
        assertEquals(panel.getDocuments().get(0).toJson() + "\n", clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance()));
        clipboard.dispose();
        // What the team would get of the connection: no password, while the connection keeps its own.
        ConnectionContext saved = new ConnectionContext();
        saved.setPassword(new t3.utils.ai.credential.PasswordCredential("secret".toCharArray()));
        assertFalse(t3.teamshare.SharingSupport.toShareable(new t3.dataman.gui.listeners.SelectedConnection(saved)).hasPassword());
        assertTrue(saved.hasPassword());
    }

    /** A closed collection tab leaves no panel, with its documents, in memory. */
    @Test
    void closedCollectionTabLeavesNoPanelInMemory() {
        // The panel is opened in another method so that no local variable here keeps it reachable.
        java.lang.ref.WeakReference<QueryPanel> panel = openAndCloseCollectionTab();
        // A single gc call may not clear a weak reference, so it is repeated until the reference
        // clears or 5 s pass.
        assertTrue(t3.utils.EventLoop.runUntil(() -> {
            System.gc();
            return panel.get() == null;
        }, 5000), "the closed tab's panel is still held");
    }

    private static java.lang.ref.WeakReference<QueryPanel> openAndCloseCollectionTab() {
        QueryPanel panel = window.openCollection(connection, "shop", "orders");
        waitFor(() -> panel.getDocuments().size() == 2);
        java.util.Arrays.stream(window.getEditorTabs().getTabs()).filter(t -> t.getPanel() == panel).findFirst().orElseThrow().getItem().dispose();
        assertTrue(panel.isDisposed());
        return new java.lang.ref.WeakReference<>(panel);
    }

    /** Opens the table's context menu on row `row` (past the last: below the rows) and gives its item texts. */
    private static List<String> contextMenu(org.eclipse.swt.widgets.Table table, int row) {
        // The table needs at least one row. A row past the end uses the last row's bounds and
        // moves two row heights down: a last row at y 40 and 20 high gives y 81, below the rows.
        org.eclipse.swt.graphics.Rectangle bounds = table.getItem(Math.min(row, table.getItemCount() - 1)).getBounds();
        Event detect = new Event();
        org.eclipse.swt.graphics.Point point = table.toDisplay(bounds.x + 1, bounds.y + 1 + (row < table.getItemCount() ? 0 : bounds.height * 2));
        detect.x = point.x;
        detect.y = point.y;
        // MenuDetect takes display coordinates; the Show event then lets the menu fill in its
        // items.
        table.notifyListeners(SWT.MenuDetect, detect);
        table.getMenu().notifyListeners(SWT.Show, new Event());
        return java.util.Arrays.stream(table.getMenu().getItems()).map(org.eclipse.swt.widgets.MenuItem::getText).toList();
    }

    @Test
    void savesOpensAndPromptsForScriptFiles(@TempDir Path dir) throws Exception {
        IntelliShellTarget shell = window.openIntelliShell(connection);
        Path script = dir.resolve("report.js");
        Files.writeString(script, "db.orders.find()");
        Path binary = dir.resolve("logo.png");
        Files.write(binary, new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0});
        Path large = dir.resolve("large.js");
        // 20971521 bytes is one more than 20 MiB (20 × 1024 × 1024 = 20971520), so opening this
        // file asks first.
        Files.writeString(large, "/".repeat(20971521));
        // File > Open File needs no licence: a binary file is refused, a file over 20 MiB asks first.
        answer("OK");
        EditorFileActions.openFile(shell, binary.toString());
        // The mnemonic ampersand is part of the button text. Answering No leaves the script empty.
        answer("&No");
        EditorFileActions.openFile(shell, large.toString());
        assertEquals("", shell.getScript());
        EditorFileActions.openFile(shell, script.toString());
        assertEquals("db.orders.find()", shell.getScript());
        assertEquals(script.toString(), shell.getFilePath());
        // A freshly opened file counts as unchanged.
        assertFalse(shell.hasChanges());

        shell.setScript("db.orders.find({item: 'pen'})");
        assertTrue(shell.hasChanges());
        EditorFileActions.saveSilently(shell);
        // The change flag clears only once the save has gone through, hence the wait.
        waitFor(() -> !shell.hasChanges());
        assertEquals("db.orders.find({item: 'pen'})", Files.readString(script));

        shell.setScript("db.orders.find({item: 'ink'})");
        CloseState state = new CloseState();
        // Cancel marks the close as cancelled and leaves the file as last saved.
        answer("Cancel");
        EditorFileActions.promptToClose(shell, state);
        assertTrue(state.cancelled);
        assertEquals("db.orders.find({item: 'pen'})", Files.readString(script));
        state = new CloseState();
        // Save writes the edit before the close goes on.
        answer("Save");
        EditorFileActions.promptToClose(shell, state);
        assertFalse(state.cancelled);
        assertEquals("db.orders.find({item: 'ink'})", Files.readString(script));
    }

    /** File > Script Job: a unit from the tab, shown in the job's table, saved and opened again. */
    @Test
    void scriptJobTakesUnitsFromTabsAndSavesThem(@TempDir Path dir) throws Exception {
        IntelliShellTarget shell = window.openIntelliShell(connection);
        waitFor(() -> shell.getStatusText().startsWith("127.0.0.1:"));
        Path script = Files.writeString(dir.resolve("daily.js"), "db.orders.find()");
        shell.openFile(script.toString(), "db.orders.find()");
        ScriptJobDialog dialog = new ScriptJobDialog(window.getShell(), shell);
        // Without this, open would block in its own loop and the test could not drive the dialog.
        dialog.setBlockOnOpen(false);
        dialog.open();
        dialog.addUnit(shell);
        org.eclipse.swt.widgets.TableItem row = table(dialog.getShell()).getItem(0);
        assertEquals("1", row.getText(0));
        // The label is the connection id and the shell's database, test. The file column is the
        // script path with .txt added.
        assertEquals(connection.getUuid() + " > test", row.getText(1));
        assertEquals(script + ".txt", row.getText(2));
        Path job = dir.resolve("job.xml");
        dialog.save(job);
        dialog.close();

        ScriptJobDialog reopened = new ScriptJobDialog(window.getShell(), null);
        reopened.setBlockOnOpen(false);
        reopened.open();
        // A file that is not a job is refused with an IOException naming the file.
        assertEquals("daily.js is not a script job.", org.junit.jupiter.api.Assertions.assertThrows(java.io.IOException.class, () -> reopened.load(script)).getMessage());
        reopened.load(job);
        assertEquals("db.orders.find()", reopened.getJob().getUnits().get(0).getScript());
        assertEquals(script + ".txt", table(reopened.getShell()).getItem(0).getText(2));
        reopened.close();
    }

    /**
     * Searches depth first and returns the first Table found, or null.
     */
    private static org.eclipse.swt.widgets.Table table(org.eclipse.swt.widgets.Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof org.eclipse.swt.widgets.Table table) {
                return table;
            }
            if (child instanceof org.eclipse.swt.widgets.Composite composite && table(composite) != null) {
                return table(composite);
            }
        }
        return null;
    }

    @Test
    void fileSizeLimit(@TempDir Path dir) throws Exception {
        Path limit = dir.resolve("limit.js");
        try (RandomAccessFile file = new RandomAccessFile(limit.toFile(), "rw")) {
            // setLength sizes the file without writing any data. Exactly 20 MiB is not large; one
            // byte more is.
            file.setLength(20971520L);
        }
        assertFalse(EditorFileActions.isLargeFile(limit.toFile()));
        try (RandomAccessFile file = new RandomAccessFile(limit.toFile(), "rw")) {
            file.setLength(20971521L);
        }
        assertTrue(EditorFileActions.isLargeFile(limit.toFile()));
    }
}
