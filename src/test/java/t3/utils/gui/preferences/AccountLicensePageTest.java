/*
 * Each test runs the page against vendor services listening on a free port, in a fresh data
 * directory, after running an install script. The licence is cleared and refreshed before the page
 * is built. Clicks are simulated by firing Selection events. Dialogs run their own modal loops, so
 * the tests schedule work with timerExec to run it inside those loops, and waitFor polls its
 * condition both from its own loop and from a timer. Recursive helpers find links, tool items,
 * labels and every control by walking the widget tree.
 */
package t3.utils.gui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.VendorServicesStandIn;
import t3.common.config.AppConfig;
import t3.common.license.manager.LicenseRefresher;
import t3.utils.gui.dialogs.preferences.license.LicenseService;

/**
 * The Account and licenses page against the vendor services stand-in: with the licence portal
 * refusing it shows no licence; "Sign up or log in" signs the account in through the browser; the
 * activation that the page then offers is refused with the portal's message; a pasted login code
 * signs in as well; "Copy license info" copies the licence state and the network diagnostic report.
 */
class AccountLicensePageTest {

    /**
     * JUnit supplies a new temporary directory for each test, and setup makes it the app's data
     * directory.
     */
    @org.junit.jupiter.api.io.TempDir
    java.nio.file.Path dataDir;

    private VendorServicesStandIn services;
    private Shell shell;

    @BeforeEach
    void start() throws Exception {
        // Runs the install script with JAVA_HOME set to the running JVM's home and waits for the
        // script to exit before anything else starts.
        ProcessBuilder install = new ProcessBuilder("stubs/browser/install.sh").inheritIO();
        install.environment().put("JAVA_HOME", System.getProperty("java.home"));
        install.start().waitFor();
        // The data directory and services URL are set before the licence refresh and before the
        // page is built, so both use this test's directory and services.
        System.setProperty(t3.utils.AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        // Port 0 picks a free port, and getUrl gives the address the app is then pointed at.
        services = VendorServicesStandIn.start(0);
        services.trustInThisJvm();
        System.setProperty(AppConfig.SERVICES_URL_PROPERTY, services.getUrl());
        // Clearing first and then refreshing against these services gives every test the same
        // starting licence state. The first test expects that state to read as not valid because
        // the refresh failed.
        LicenseRefresher.getInstance().clearLicense();
        LicenseRefresher.getInstance().refreshLicense();
        shell = new Shell(Display.getDefault());
        shell.setLayout(new org.eclipse.swt.layout.FillLayout());
    }

    @AfterEach
    void stop() throws Exception {
        // The shell is disposed first; the account is then signed out and both properties cleared,
        // and the services are closed last.
        shell.dispose();
        LicenseService.signedOut();
        System.clearProperty(AppConfig.SERVICES_URL_PROPERTY);
        System.clearProperty(t3.utils.AppPaths.DATA_DIR_PROPERTY);
        services.close();
    }

    @Test
    void signInThenActivationIsRefused() {
        Display display = shell.getDisplay();
        List<Object> statuses = new ArrayList<>();
        // statuses::add keeps every status the page reports; the test only needs at least one.
        AccountLicensePage page = new AccountLicensePage(shell, statuses::add, () -> { });
        shell.open();

        assertTrue(page.signedOutSection.getVisible());
        assertTrue(texts(shell).contains("No license"), texts(shell).toString());
        assertTrue(texts(shell).stream().anyMatch(t -> t.startsWith("Not valid - refreshing the license failed")),
                texts(shell).toString());
        assertFalse(statuses.isEmpty());

        click(link(shell, "Sign up or log in"));
        // Sign-in completes asynchronously, so the test waits until the signed-in section shows.
        waitFor(display, () -> page.signedInSection.getVisible());
        assertEquals(VendorServicesStandIn.EMAIL, page.emailLabel.getText());

        List<String> shown = new ArrayList<>();
        Link activate = link(shell, "Activate a license for " + VendorServicesStandIn.EMAIL);
        assertNotNull(activate);
        click(activate);
        // The refusal opens as a dialog owned by the shell. The condition records the dialog's
        // title and labels, then closes it.
        waitFor(display, () -> {
            for (Shell dialog : display.getShells()) {
                if (dialog.getParent() == shell && dialog.isVisible()) {
                    shown.add(dialog.getText());
                    shown.addAll(texts(dialog));
                    dialog.close();
                    return true;
                }
            }
            return false;
        });
        assertTrue(shown.contains("License Activation Failed"), shown.toString());
        assertTrue(shown.stream().anyMatch(t -> t.contains("License activation refused")), shown.toString());
    }

    @Test
    void pastedLoginCodeSignsIn() {
        Display display = shell.getDisplay();
        // With the service's callback blocked, this test completes sign-in through the pasted
        // code.
        services.setCallbackBlocked(true);
        AccountLicensePage page = new AccountLicensePage(shell, status -> { }, () -> { });
        shell.open();
        click(link(shell, "Sign up or log in"));
        // Right after the click the manual-login link must already have height and fit inside its
        // parent, before any code exists.
        org.eclipse.swt.graphics.Rectangle manual = page.manualLoginLink.getBounds();
        assertTrue(manual.height > 0 && manual.y + manual.height <= page.manualLoginLink.getParent().getSize().y,
                "the paste-a-code link shows at once: " + manual);
        // Waits until the services have issued a code, which is what the timer below pastes.
        waitFor(display, () -> services.getLastCode() != null);
        assertTrue(page.manualLoginLink.getVisible());

        // the user pastes the code that the sign-in page shows into the dialog the link opens
        display.timerExec(200, () -> paste(display, services.getLastCode()));
        // click blocks while the code dialog runs its modal loop; the timer scheduled above fills
        // in the code and confirms it from inside that loop.
        click(page.manualLoginLink);
        waitFor(display, () -> page.signedInSection.getVisible());
        assertEquals(VendorServicesStandIn.EMAIL, page.emailLabel.getText());

        // a code pasted when no sign-in is waiting is turned away at once
        List<String> titles = new ArrayList<>();
        // At 200 ms the stale code is submitted, which opens a message box. At 1000 ms, inside
        // that box's loop, every shell title is recorded and each shell owned by the page's shell
        // is closed, so the click below can return.
        display.timerExec(200, () -> paste(display, "stale-code"));
        display.timerExec(1000, () -> {
            for (Shell dialog : display.getShells()) {
                titles.add(dialog.getText());
            }
            for (Shell dialog : display.getShells()) {
                if (dialog.getParent() == shell) {
                    dialog.close();
                }
            }
        });
        click(page.manualLoginLink);
        assertTrue(titles.contains("No Sign-in in Progress"), titles.toString());
    }

    /**
     * Fills every Text in the dialog titled "Enter Login Code" and only then fires OK, so the
     * dialog reads the pasted code. Shells with other titles are left alone, and when no such
     * dialog is open nothing happens.
     */
    private static void paste(Display display, String code) {
        for (Shell dialog : display.getShells()) {
            if ("Enter Login Code".equals(dialog.getText())) {
                for (Control control : all(dialog)) {
                    if (control instanceof org.eclipse.swt.widgets.Text) {
                        ((org.eclipse.swt.widgets.Text) control).setText(code);
                    }
                }
                for (Control control : all(dialog)) {
                    if (control instanceof org.eclipse.swt.widgets.Button
                            && "OK".equals(((org.eclipse.swt.widgets.Button) control).getText())) {
                        control.notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
        }
    }

    /**
     * Collects every descendant control depth-first, with each parent listed before its children.
     */
    private static List<Control> all(Composite parent) {
        List<Control> controls = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            controls.add(child);
            if (child instanceof Composite) {
                controls.addAll(all((Composite) child));
            }
        }
        return controls;
    }

    @Test
    void copyLicenseInfoCopiesTheNetworkDiagnostic() {
        Display display = shell.getDisplay();
        new AccountLicensePage(shell, status -> { }, () -> { });
        shell.open();
        org.eclipse.swt.widgets.ToolItem copy = toolItem(shell, "Copy license info to clipboard");
        Event event = new Event();
        // The Selection event carries the tool item as its widget, as a real click would.
        event.widget = copy;
        copy.notifyListeners(SWT.Selection, event);
        // A second Clipboard on the same display reads what the page copied. It holds native
        // resources, so it is disposed in finally.
        org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(display);
        try {
            // getContents returns null until text is present, and String.valueOf turns that into
            // "null", so the check keeps polling until the report arrives.
            waitFor(display, () -> String.valueOf(clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance()))
                    .contains("License Manager Network Diagnostic Report"));
            String copied = (String) clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance());
            assertTrue(copied.startsWith("Account: not signed in"), copied);
            assertTrue(copied.contains("No license is available for this installation"), copied);
        } finally {
            clipboard.dispose();
        }
    }

    /**
     * ToolItems are not Controls, so the items of each ToolBar are matched by exact text while
     * other composites are searched recursively. The first match wins; null means none was found.
     */
    private static org.eclipse.swt.widgets.ToolItem toolItem(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof org.eclipse.swt.widgets.ToolBar) {
                for (org.eclipse.swt.widgets.ToolItem item : ((org.eclipse.swt.widgets.ToolBar) child).getItems()) {
                    if (text.equals(item.getText())) {
                        return item;
                    }
                }
            } else if (child instanceof Composite) {
                org.eclipse.swt.widgets.ToolItem found = toolItem((Composite) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Link link) {
        link.notifyListeners(SWT.Selection, new Event());
    }

    /** Runs the UI until the condition holds; the condition is also checked from a timer, so it runs inside dialogs' loops. */
    private static void waitFor(Display display, BooleanSupplier condition) {
        // One-element arrays let the lambdas set the flag and refer to the timer task itself,
        // since captured locals must be effectively final.
        boolean[] met = {false};
        // Sixty seconds after the call, both the timer and the loop stop and the assertion fails
        // with "timed out".
        long deadline = System.currentTimeMillis() + 60000;
        Runnable[] check = new Runnable[1];
        check[0] = () -> {
            if (!met[0] && condition.getAsBoolean()) {
                met[0] = true;
            } else if (!met[0] && System.currentTimeMillis() < deadline) {
                // Reschedules itself every 100 ms until the condition holds or the deadline
                // passes.
                display.timerExec(100, check[0]);
            }
        };
        display.timerExec(100, check[0]);
        while (!met[0] && System.currentTimeMillis() < deadline) {
            // Sleeps when no event is queued; the rescheduled timer wakes the display, so the
            // deadline is rechecked regularly.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertTrue(met[0], "timed out");
    }

    /**
     * Matches on contained text, not equality, and returns the first Link found depth-first, or
     * null when none matches.
     */
    private static Link link(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Link && ((Link) child).getText().contains(text)) {
                return (Link) child;
            }
            if (child instanceof Composite) {
                Link found = link((Composite) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only Label texts are collected; Links, Text fields and buttons are skipped.
     */
    private static List<String> texts(Composite parent) {
        List<String> texts = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (child instanceof Label) {
                texts.add(((Label) child).getText());
            } else if (child instanceof Composite) {
                texts.addAll(texts((Composite) child));
            }
        }
        return texts;
    }
}
