package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.AppPaths;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.connman.storage.MongoConnectionStore;
import t3.utils.ai.CryptoEngine;
import t3.utils.connman.model.HostEndpoint;

/** The Connection Manager window, the connection dialog and the host:port dialog. */
class ConnectionManagerTest {

    /**
     * JUnit makes a new empty directory for each test and removes it afterwards, so saved lists
     * and the keystore never carry over from one test to the next.
     */
    @TempDir
    Path dataDir;
    /**
     * Owner of every window a test opens; disposing it in tearDown also disposes the child shells
     * still open.
     */
    Shell parent;
    /**
     * Tests read the real listening port from getLocalAddress rather than using the argument given
     * to start.
     */
    MongoServer server;

    @BeforeEach
    void setUp() {
        server = MongoStandIn.start(0);
        // Set before the manager, any store or the crypto engine is created, so every file they
        // write lands in the temp folder.
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        CryptoEngine.setInstance(null); // the program's key: keystore.p12 in the data folder
        parent = new Shell(Display.getDefault());
    }

    @AfterEach
    void tearDown() {
        server.shutdownNow();
        parent.dispose();
        // Clearing the property and the engine keeps the next test from inheriting this folder or
        // its key.
        System.clearProperty(AppPaths.DATA_DIR_PROPERTY);
        CryptoEngine.setInstance(null);
    }

    /**
     * Depth-first and pre-order: a match is added before its own descendants, and siblings come in
     * getChildren order, so indexes such as texts.get(0) follow the order the widgets were
     * created. The root itself is never tested, only its descendants; the given list is filled and
     * returned.
     */
    private static <T extends Control> List<T> find(Composite root, Class<T> type, List<T> found) {
        for (Control c : root.getChildren()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Composite) {
                find((Composite) c, type, found);
            }
        }
        return found;
    }

    @Test
    void listsSavedConnectionsDuplicatesAndKeepsThem() {
        ConnectionManager manager = new ConnectionManager(parent);
        manager.open();
        ConnectionContext cc = new ConnectionContext();
        cc.setName("Orders");
        cc.setUseSSL(true);
        cc.setAuthMechanism(AuthMechanismType.SHA256);
        cc.setUsername("alice");
        manager.save(cc);

        Table table = manager.getView().getTable();
        assertEquals(1, table.getItemCount());
        assertEquals("Orders", table.getItem(0).getText(0));
        // With SSL on, SHA-256 and user alice, the summary is the SSL tag, the user and the
        // default auth source admin.
        assertEquals("[SSL] alice @ admin", table.getItem(0).getText(2));

        table.select(0);
        // Re-applying the table's selection through the view makes its selection listeners run,
        // which table.select alone does not trigger; that is what enables buttons such as
        // Duplicate.
        manager.getView().setSelection(manager.getView().getSelection());
        // notifyListeners with a null event runs the Selection listeners directly, as a click
        // would.
        find(table.getShell(), Button.class, new ArrayList<>()).stream()
                .filter(b -> "Duplicate".equals(b.getText())).findFirst().get().notifyListeners(SWT.Selection, null);

        assertEquals(2, table.getItemCount());
        // Each row's data is the connection object itself; the copy is appended as the second row.
        ConnectionInfo2 copy = (ConnectionInfo2) table.getItem(1).getData();
        assertNotEquals(cc.getId(), copy.getId());
        // a restart reads the same list again
        assertNotNull(new ConnectionManager(parent).getConnection(copy.getId()));
    }

    /** Whether the control shows whole: inside each of its parents and on the screen. */
    private static boolean whole(Control c) {
        // Bounds are relative to the parent, so they are mapped to display coordinates (null
        // target) to compare with each ancestor and the screen.
        Rectangle r = c.getDisplay().map(c.getParent(), null, c.getBounds());
        // Climbs from the direct parent up to and including the shell, stopping at the shell's own
        // parent. At each level the client area, mapped to the display, must contain r entirely,
        // or part of the control is clipped.
        for (Composite p = c.getParent(); p != c.getShell().getParent(); p = p.getParent()) {
            if (!c.getDisplay().map(p, null, p.getClientArea()).intersection(r).equals(r)) {
                return false;
            }
        }
        // Last the screen itself: e.g. a button 80 pixels wide starting 20 pixels before the right
        // edge intersects to width 20, not 80, so the result is false.
        return c.getDisplay().getClientArea().intersection(r).equals(r);
    }

    /** Closes the next n message boxes as they show; their titles and messages, and whether OK shows. */
    static List<String> closeMessages(int n) {
        // Returned at once and filled later by timer callbacks while the test sits in a modal
        // loop; callers read it only after their blocking call returns.
        List<String> seen = new ArrayList<>();
        Display display = Display.getDefault();
        // A one-element holder lets the lambda reschedule itself, which it cannot do through its
        // own variable inside its initializer.
        Runnable[] look = new Runnable[1];
        look[0] = () -> {
            for (Shell s : display.getShells()) {
                // A JFace window stores itself as its shell's data, so this picks out message
                // boxes; invisible shells are skipped so a box is read only once it shows.
                if (s.getData() instanceof MessageDialog && s.isVisible()) {
                    // Each entry is the title, a colon, then all label texts joined by spaces,
                    // plus a suffix when the first button, taken as OK, is not fully visible.
                    seen.add(s.getText() + ": " + find(s, Label.class, new ArrayList<>()).stream()
                            .map(Label::getText).collect(java.util.stream.Collectors.joining(" "))
                            + (whole(find(s, Button.class, new ArrayList<>()).get(0)) ? "" : " (OK out of view)"));
                    // Closing the box ends its modal loop, so the code that opened it, and then
                    // the test, can continue.
                    s.close();
                }
            }
            // Polling repeats every 50 ms until at least n entries are collected.
            if (seen.size() < n) {
                display.timerExec(50, look[0]);
            }
        };
        display.timerExec(50, look[0]);
        return seen;
    }

    /**
     * Matches the button text exactly; get() throws when no button has that text, failing the
     * test.
     */
    private static void press(Shell shell, String text) {
        find(shell, Button.class, new ArrayList<>()).stream()
                .filter(b -> text.equals(b.getText())).findFirst().get().notifyListeners(SWT.Selection, null);
    }

    /** A connection to the MongoDB stand-in with user and password in that mode. */
    private ConnectionContext toStandIn(AuthMechanismType mode) {
        ConnectionContext cc = new ConnectionContext();
        cc.setName("Old");
        cc.setStandaloneServer(new HostEndpoint("127.0.0.1", server.getLocalAddress().getPort()));
        cc.setAuthMechanism(mode);
        cc.setUsername("alice");
        cc.setPassword(new PasswordCredential("secret".toCharArray()));
        return cc;
    }

    private static void connectFirst(ConnectionManager manager) {
        // The press runs the connect on this thread and returns only after it ends, so any message
        // boxes it opens need closeMessages timers scheduled before this call.
        manager.getView().getTable().select(0);
        press(manager.getView().getTable().getShell(), "Connect");
    }

    @Test
    void listOfAnotherKeyAsksForPasswordsAgainAndConnects() throws Exception {
        // Saved under the key that setUp's reset makes from the data folder.
        new MongoConnectionStore(null).saveConnections(List.of(toStandIn(AuthMechanismType.SHA256)));
        // With the keystore gone, the engine built after the next reset has a different key, so
        // the saved list cannot be read with it.
        Files.delete(dataDir.resolve("keystore.p12"));
        CryptoEngine.setInstance(null); // a new keystore.p12
        // Two boxes are expected, in the order the asserts check them; scheduled before connecting
        // because the connect blocks.
        List<String> seen = closeMessages(2);

        ConnectionManager manager = new ConnectionManager(parent);
        manager.open();
        connectFirst(manager);

        assertTrue(seen.get(0).contains("must be entered again"), seen.toString());
        assertTrue(seen.get(1).startsWith("Connection failed"), seen.toString());
    }

    @Test
    void modeTheLicenceDoesNotCoverIsNotOpened() {
        ConnectionManager manager = new ConnectionManager(parent);
        manager.open();
        manager.save(toStandIn(AuthMechanismType.LDAP));
        List<String> seen = closeMessages(1);

        connectFirst(manager);

        assertTrue(seen.get(0).contains("you will not be able to use it"), seen.toString());
    }

    @Test
    void windowsKeepPaintingWhileConnectingAndTheErrorShowsOk() {
        ConnectionContext cc = toStandIn(AuthMechanismType.NONE);
        // A 1500 ms timeout keeps the test short while leaving the 300 ms timer below to fire
        // during the wait.
        cc.setStandaloneServer(new HostEndpoint("127.0.0.1", 1)); // nothing answers: connecting takes the timeout
        cc.setConnectTimeout(1500);
        ConnectionManager manager = new ConnectionManager(parent);
        manager.open();
        manager.save(cc);
        List<String> seen = closeMessages(1);
        // A one-element array lets the timer lambda record its result.
        boolean[] dispatched = {false};
        // e.g. the OIDC device code dialog, opened on the UI thread while the driver waits for the sign-in
        Display.getDefault().timerExec(300, () -> dispatched[0] = seen.isEmpty()
                && Arrays.stream(Display.getDefault().getShells()).noneMatch(s -> s.getData() instanceof MessageDialog));

        connectFirst(manager);

        // True only if the event loop ran timers during the connect and, at 300 ms, no error box
        // had shown yet.
        assertTrue(dispatched[0]);
        // The error box must also show its OK button wholly on screen.
        assertTrue(seen.get(0).startsWith("Connection failed") && !seen.get(0).endsWith("(OK out of view)"), seen.toString());
    }

    @Test
    void dialogSavesServerAndAuthentication() {
        ConnectionContext cc = new ConnectionContext();
        ConnectionDialog dialog = new ConnectionDialog(parent, cc);
        // With blocking off, open returns at once instead of running a modal loop, so the test can
        // drive the widgets itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        List<Text> texts = find(dialog.getShell(), Text.class, new ArrayList<>());
        // The first Text in tree order is the name field.
        texts.get(0).setText("Reports");
        ((TabFolder) dialog.authPanel.getParent()).setSelection(2);
        dialog.authPanel.comboAuthenticationModeEnhanced.setSelectedValue(AuthMechanismType.KERBEROS);
        // The panel is laid out for the chosen mode by this explicit call after each change of
        // mode.
        dialog.authPanel.updateForMechanism();
        // The Kerberos layout must show the override checkbox whole, not clipped by its parents or
        // the screen.
        assertTrue(whole(dialog.authPanel.cbOverrideDefaultSettings));
        dialog.authPanel.comboAuthenticationModeEnhanced.setSelectedValue(AuthMechanismType.SHA1);
        dialog.authPanel.updateForMechanism();
        dialog.authPanel.shaCredentialsPanel.setUsername("bob");
        dialog.authPanel.shaCredentialsPanel.setPassword("pw".toCharArray());

        // Called directly, okPressed copies the widget values into cc.
        dialog.okPressed();

        assertEquals("Reports", cc.getName());
        assertEquals(AuthMechanismType.SHA1, cc.getAuthMechanism());
        assertEquals("bob @ admin", cc.describe());
        assertEquals("pw", cc.getPassword().asString());
    }

    @Test
    void fromUriKeepsTlsAndX509TakesTheCertificates() {
        ConnectionContext cc = toStandIn(AuthMechanismType.SHA256);
        ConnectionDialog dialog = new ConnectionDialog(parent, cc);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // The From URI... button opens a modal input dialog and blocks; this timer fires inside
        // that dialog's loop, fills in the URI and presses its OK.
        Display.getDefault().timerExec(200, () -> {
            Shell input = Arrays.stream(Display.getDefault().getShells()).filter(s -> s.getData() instanceof InputDialog).findFirst().get();
            find(input, Text.class, new ArrayList<>()).get(0).setText("mongodb://db2:27018/?tls=true");
            press(input, "OK");
        });
        press(dialog.getShell(), "From URI...");
        // Importing a URI that has no credentials leaves the connection without a password.
        assertFalse(cc.hasPassword());
        // The tls=true option shows as the Use SSL checkbox being checked.
        assertTrue(find(dialog.getShell(), Button.class, new ArrayList<>()).stream()
                .filter(b -> b.getText().startsWith("Use SSL")).findFirst().get().getSelection());

        dialog.authPanel.comboAuthenticationModeEnhanced.setSelectedValue(AuthMechanismType.X509);
        dialog.authPanel.updateForMechanism();
        List<Text> texts = find(dialog.getShell(), Text.class, new ArrayList<>());
        // In the X.509 layout the Text fields at indexes 2 and 4, in tree order, hold the client
        // certificate and the root CA paths.
        texts.get(2).setText("/certs/client.pem");
        texts.get(4).setText("/certs/ca.pem");
        dialog.okPressed();

        assertTrue(cc.isUseSSL());
        assertEquals("/certs/client.pem", cc.getClientCertPath());
        assertEquals("/certs/ca.pem", cc.getRootCaCertPath());
    }

    @Test
    void hostPortDialogRefusesPortOutOfRange() {
        HostPortDialog dialog = new HostPortDialog(parent);
        // Set before open so the fields start filled with db1 and 27017.
        dialog.setAddress(new HostEndpoint("db1", 27017));
        dialog.setBlockOnOpen(false);
        dialog.open();
        List<Text> texts = find(dialog.getShell(), Text.class, new ArrayList<>());
        // The second Text is the port; 70000 is above 65535, the largest TCP port.
        texts.get(1).setText("70000");
        // the error message is modal: close it as soon as it shows
        Display.getDefault().asyncExec(() -> Arrays.stream(Display.getDefault().getShells())
                .filter(s -> "Error".equals(s.getText())).forEach(Shell::close));

        dialog.okPressed();

        // The refused port leaves the address as it was.
        assertEquals(new HostEndpoint("db1", 27017), dialog.getAddress());
        texts.get(1).setText("28000");
        dialog.okPressed();
        // A port in range is accepted on the next OK.
        assertEquals(new HostEndpoint("db1", 28000), dialog.getAddress());
    }
}
