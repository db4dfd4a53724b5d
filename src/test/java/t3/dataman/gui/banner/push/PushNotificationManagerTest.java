/*
 * Exercises push notices end to end. A PushNoticeStandIn server serves a JSON file,
 * PushNotificationManager fetches and filters it at program start, and eligible notices appear in
 * one popup that pages through them. Dismissing a notice records it, so it stays away after
 * startProgram, which reopens the window and clears the PushNotificationStore singleton. The
 * second test checks that a push notice shown after a survey in DismissibleStore has its action
 * enabled. Helpers take the popup to be any visible shell other than the main one, and read the
 * texts of its visible labels and of all its links.
 */
package t3.dataman.gui.banner.push;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PushNoticeStandIn;
import t3.common.net.http.RestClient;
import t3.dataman.gui.AppWindow;
import t3.dataman.gui.banner.PushConfig;
import t3.utils.gui.dismissible.DismissibleStore;
import t3.utils.gui.dismissible.Notification;
import t3.utils.gui.dismissible.NotificationType;
import t3.utils.settings.groups.NotificationSettings;

class PushNotificationManagerTest {

    private final Display display = Display.getDefault();
    private AppWindow window;

    /**
     * Builds one notice as JSON. n is appended to a fixed id prefix so each notice gets its own
     * messageId, versions goes in raw as a JSON array, and the extra field checks that an unknown
     * property does not stop parsing.
     */
    private static String notice(int n, String title, String message, String versions, boolean optional) {
        return "{\"messageId\":\"6a0e2f0c-1b7e-4a57-9a55-0d3d7c1c000" + n + "\",\"title\":\"" + title
                + "\",\"message\":\"" + message + "\",\"editions\":[],\"versions\":" + versions
                + ",\"optional\":" + optional + ",\"extra\":1}";
    }

    /** A new program start: the window, and the store and known notices read again from disk. */
    private void startProgram() throws Exception {
        closeWindow();
        window = new AppWindow(display);
        window.open();
        // Started after the window is open, so the popup it shows has the main window present.
        PushNotificationManager.start();
    }

    @AfterEach
    void closeWindow() throws Exception {
        if (window != null) {
            window.getShell().dispose();
        }
        // Clearing the store singleton makes the next start read known notices again, the same
        // reset BannerPanelTest does for preferences.
        Field instance = PushNotificationStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    void eligibleNoticesShowUntilDismissedAlsoAfterARestart(@TempDir Path dir) throws Exception {
        Path notices = dir.resolve("notices.json");
        // Four notices: 1 plain with markup in its message, 2 and 3 with version ranges, 4
        // optional. The test expects 1 and 3 to be eligible by default and 4 to join only when
        // optional notices are allowed.
        Files.writeString(notices, "[" + notice(1, "First", "See <a href=\\\"https://example.org/n\\\">notes</a>", "[]", false)
                + "," + notice(2, "Old", "For old releases", "[\"<2000\"]", false)
                + "," + notice(3, "Third", "Third message", "[\"2024-2030\"]", false)
                + "," + notice(4, "Beta", "Optional message", "[]", true) + "]");
        // Removes the known-notices file in the app data folder so dismissals from earlier runs
        // hide nothing.
        Files.deleteIfExists(t3.utils.AppPaths.resolve("notifications"));
        try (PushNoticeStandIn server = PushNoticeStandIn.start(notices, 0)) {
            // Process-wide URL property; cleared in finally whatever fails.
            System.setProperty(PushConfig.PUSH_URL_PROPERTY, server.getUrl());
            startProgram();

            Shell popup = waitForPopup();
            // The popup opens on the last eligible notice, "2 of 2" showing Third, and Next moves
            // to "1 of 2" showing First.
            assertTrue(texts(popup).contains("Notification 2 of 2"), texts(popup).toString());
            assertTrue(texts(popup).contains("Third"));
            toolItem(popup, "Next").notifyListeners(SWT.Selection, null);
            assertTrue(texts(popup).contains("Notification 1 of 2"));
            assertTrue(texts(popup).contains("First"));
            // The escaped quotes in the JSON come back as plain quotes, and the markup reaches the
            // popup as given.
            assertTrue(texts(popup).contains("See <a href=\"https://example.org/n\">notes</a>"));
            // Dismissing First leaves the popup showing Third.
            label(popup, "Dismiss").notifyListeners(SWT.MouseUp, null);
            assertTrue(texts(popup).contains("Third"));

            // After the restart only Third is left; dismissing it through the toolbar disposes the
            // popup because no notice remains.
            startProgram();
            popup = waitForPopup();
            assertTrue(texts(popup).contains("Third"));
            assertTrue(!texts(popup).contains("First"));
            toolItem(popup, "Dismiss").notifyListeners(SWT.Selection, null);
            assertTrue(popup.isDisposed());

            PushNotificationClient client = new PushNotificationClient(RestClient.create());
            // Fetched straight from the server: 2 eligible with default settings, 3 once optional
            // notices are allowed, and the setting is reset in finally.
            List<?> eligible = PushNotificationManager.filterEligible(client.fetchNotifications());
            assertEquals(2, eligible.size());
            NotificationSettings.getInstance().setAllowOptionalPushNotifications(true);
            try {
                assertEquals(3, PushNotificationManager.filterEligible(client.fetchNotifications()).size());
            } finally {
                NotificationSettings.getInstance().setAllowOptionalPushNotifications(false);
            }
            // The raw List cast lets List<?> be passed; both eligible notices are dismissed by
            // now, so no popup may appear within 300 ms.
            PushNotificationManager.showNotifications((List) eligible);
            pump(() -> false, 300);
            assertNull(popup());

            // Truncated JSON must make fetchNotifications return an empty list instead of
            // throwing.
            Files.writeString(notices, "[{\"messageId\":");
            assertEquals(List.of(), client.fetchNotifications());
        } finally {
            System.clearProperty(PushConfig.PUSH_URL_PROPERTY);
        }
    }

    @Test
    void aNoticeShownAfterAnUnansweredSurveyHasItsActionEnabled() {
        window = new AppWindow(display);
        window.open();
        // A survey is shown first, then a push notice; the popup must page to "2 of 2" with the
        // push notice's Open label enabled.
        DismissibleStore.INSTANCE.show(new Notification(NotificationType.SURVEY, "Survey", "How likely?", "Send", () -> {
        }), UUID.randomUUID(), () -> {
        });
        DismissibleStore.INSTANCE.show(new Notification(NotificationType.PUSH_NOTIFICATION, "News", "Read it", "Open", () -> {
        }), UUID.randomUUID(), () -> {
        });
        Shell popup = waitForPopup();
        assertTrue(texts(popup).contains("Notification 2 of 2"), texts(popup).toString());
        assertTrue(label(popup, "Open").isEnabled());
    }

    private Shell popup() {
        for (Shell shell : display.getShells()) {
            // The first visible, undisposed shell other than the main window, or null when none is
            // open.
            if (shell != window.getShell() && !shell.isDisposed() && shell.isVisible()) {
                return shell;
            }
        }
        return null;
    }

    private Shell waitForPopup() {
        // Waits up to 10 seconds, then asserts so a missing popup fails with a clear message.
        pump(() -> popup() != null, 10000);
        Shell popup = popup();
        assertNotNull(popup, "no notification shown");
        return popup;
    }

    private void pump(BooleanSupplier done, long millis) {
        t3.utils.EventLoop.runUntil(done, millis);
    }

    private static List<Control> controls(Composite parent, List<Control> found) {
        for (Control child : parent.getChildren()) {
            found.add(child);
            if (child instanceof Composite composite) {
                controls(composite, found);
            }
        }
        return found;
    }

    private static List<String> texts(Shell popup) {
        List<String> texts = new ArrayList<>();
        for (Control control : controls(popup, new ArrayList<>())) {
            // Labels count only when visible, but links are always read, whether shown or not.
            if (control instanceof Label label && label.isVisible()) {
                texts.add(label.getText());
            } else if (control instanceof Link link) {
                texts.add(link.getText());
            }
        }
        return texts;
    }

    private static Label label(Shell popup, String text) {
        return (Label) controls(popup, new ArrayList<>()).stream()
                .filter(c -> c instanceof Label l && text.equals(l.getText())).findFirst().orElseThrow();
    }

    private static ToolItem toolItem(Shell popup, String toolTip) {
        for (Control control : controls(popup, new ArrayList<>())) {
            // Only visible toolbars are searched; with no match an AssertionError names the
            // missing tooltip.
            if (control instanceof ToolBar bar && bar.isVisible()) {
                for (ToolItem item : bar.getItems()) {
                    if (toolTip.equals(item.getToolTipText())) {
                        return item;
                    }
                }
            }
        }
        throw new AssertionError("no " + toolTip);
    }
}
