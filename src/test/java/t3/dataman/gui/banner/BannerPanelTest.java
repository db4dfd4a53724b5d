/*
 * Checks the banner strip that is a direct child of the main window's shell. It has zero height
 * when empty, grows when a banner is added, takes its colour from the banner and shrinks again
 * when closed, and a don't-show-again dismissal outlasts a restart through AppPreferences.
 * startProgram acts as a restart: it disposes the window and clears the AppPreferences singleton
 * by reflection so preferences are read again. pump drains pending UI events so layout changes are
 * in place before sizes are read.
 */
package t3.dataman.gui.banner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.dataman.gui.AppWindow;
import t3.utils.settings.AppPreferences;

class BannerPanelTest {

    private final Display display = Display.getDefault();
    private AppWindow window;

    /** A new program start: the window, and the preferences read again from disk. */
    private BannerPanel startProgram() throws Exception {
        closeWindow();
        // Nulling the private static instance makes the next getInstance load preferences again;
        // without it the dismissed list would stay in memory and the restart check would prove
        // nothing.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        window = new AppWindow(display);
        window.open();
        // Only the shell's direct children are searched; a banner strip nested deeper would not be
        // found.
        for (Control child : window.getShell().getChildren()) {
            if (child instanceof BannerPanel panel) {
                return panel;
            }
        }
        throw new AssertionError("the main window has no banner strip");
    }

    @AfterEach
    void closeWindow() {
        if (window != null) {
            window.getShell().dispose();
        }
    }

    private void pump() {
        // readAndDispatch returns false once no events are waiting, so the loop ends instead of
        // sleeping.
        while (display.readAndDispatch()) {
        }
    }

    @Test
    void aBannerShowsInItsColourClosesAndStaysAwayAfterDontShowAgain() throws Exception {
        // Clears earlier dismissals and saves, so the restart below also starts with none
        // recorded.
        AppPreferences.getInstance().getDismissedBanners().clear();
        AppPreferences.getInstance().save();
        BannerPanel panel = startProgram();
        assertEquals(0, panel.getSize().y);

        // Shifting by 20 multiplies by 1,048,576, so the banner reports 900 MB of 1000 MB; this
        // banner is expected to use RGB(255, 191, 191) and show the dismiss text.
        panel.addBanner(Banners.memoryUsage(900L << 20, 1000L << 20));
        pump();
        assertTrue(panel.getSize().y > 0);
        assertEquals(new RGB(255, 191, 191), panel.getBackground().getRGB());
        assertTrue(panel.messageLink.getText().contains("900 MB of 1000 MB"));
        assertTrue(panel.dismissText.isVisible());

        // The close toolbar's first item only closes the banner: the strip drops to zero height
        // and the key is no longer held.
        panel.closeToolBar.getItem(0).notifyListeners(SWT.Selection, null);
        pump();
        assertEquals(0, panel.getSize().y);
        assertTrue(!panel.hasBanner(BannerKey.CRITICAL_MEMORY_USAGE));

        // Added again with new numbers, the banner shows; the MouseUp on the dismiss text is the
        // don't-show-again action.
        panel.addBanner(Banners.memoryUsage(950L << 20, 1000L << 20));
        pump();
        assertTrue(panel.getSize().y > 0);
        panel.dismissText.notifyListeners(SWT.MouseUp, new org.eclipse.swt.widgets.Event());
        pump();
        assertEquals(0, panel.getSize().y);

        // After a restart the dismissed key stays hidden: the strip keeps zero height and no
        // banner is current.
        panel = startProgram();
        panel.addBanner(Banners.memoryUsage(950L << 20, 1000L << 20));
        pump();
        assertEquals(0, panel.getSize().y);
        assertNull(panel.currentBanner());
    }

    @Test
    void aNewerBannerOfTheSameKeyReplacesTheShownOne() throws Exception {
        AppPreferences.getInstance().getDismissedBanners().clear();
        BannerPanel panel = startProgram();
        BannerMessage first = new BannerMessage(BannerKey.CRITICAL_MEMORY_USAGE, BannerMessage.Severity.HINT, "first", false, null);
        BannerMessage second = new BannerMessage(BannerKey.CRITICAL_MEMORY_USAGE, BannerMessage.Severity.WARNING, "second", false, null);
        panel.addBanner(first);
        // All three banners share one key, so each replaces the one before it; the ERROR banner
        // with empty text in the middle is replaced too, and only the last one added is current.
        panel.addBanner(new BannerMessage(BannerKey.CRITICAL_MEMORY_USAGE, BannerMessage.Severity.ERROR, "", false, null));
        panel.addBanner(second);
        pump();
        assertSame(second, panel.currentBanner());
        assertEquals("second", panel.messageLink.getText());
        // The dismiss text is hidden for this banner.
        assertTrue(!panel.dismissText.isVisible());

        panel.closeToolBar.getItem(0).notifyListeners(SWT.Selection, null);
        pump();
        assertNull(panel.currentBanner());
        assertEquals(0, panel.getSize().y);
    }

    @Test
    void aPanelBuiltWithACloseButtonClosesItsBanner() throws Exception {
        startProgram();
        // A second panel built directly, with true as its third argument, on the reopened window.
        BannerPanel panel = new BannerPanel(window.getShell(), SWT.NONE, true);
        panel.addBanner(new BannerMessage(BannerKey.CRITICAL_MEMORY_USAGE, BannerMessage.Severity.HINT, "hint", false, null));
        pump();
        assertEquals("hint", panel.messageLink.getText());
        panel.closeToolBar.getItem(0).notifyListeners(SWT.Selection, null);
        pump();
        assertNull(panel.currentBanner());
    }
}
