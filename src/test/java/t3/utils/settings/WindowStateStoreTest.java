/*
 * Tests that window state persists: the main AppWindow reopens with the size and location it was
 * closed with, and WindowStateStore returns saved sash weights, or the given default for an
 * unknown key. The static block points the data directory property at a fresh temporary directory
 * when none is set, so the state these tests write goes there.
 */
package t3.utils.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import t3.dataman.gui.AppWindow;
import t3.utils.AppPaths;

class WindowStateStoreTest {

    static {
        if (System.getProperty(AppPaths.DATA_DIR_PROPERTY) == null) {
            try {
                System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("dataman-window").toString());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    void theMainWindowComesBackWithItsSizeAndPosition() {
        Display display = Display.getDefault();
        AppWindow first = new AppWindow(display);
        first.open();
        first.getShell().setSize(900, 640);
        first.getShell().setLocation(40, 30);
        // Dispatches pending events so the resize and move take effect before the actual size and
        // location are read.
        while (display.readAndDispatch()) { }
        // The platform may adjust the requested 900x640 at 40,30, so the values read back, not the
        // requested ones, are what the second window must match.
        Point size = first.getShell().getSize();
        Point location = first.getShell().getLocation();
        first.getShell().close();
        first.run();

        AppWindow second = new AppWindow(display);
        second.open();
        while (display.readAndDispatch()) { }
        assertEquals(size, second.getShell().getSize());
        assertEquals(location, second.getShell().getLocation());
        second.getShell().close();
        second.run();
    }

    @Test
    void sashWeightsAreReadBackAsSaved() {
        WindowStateStore store = new WindowStateStore();
        store.saveWeights("tree", new int[] {3, 1});
        assertArrayEquals(new int[] {3, 1}, store.loadWeights("tree", new int[] {1, 1}));
        // An unknown key gets back the default array passed in.
        assertArrayEquals(new int[] {1, 1}, store.loadWeights("other", new int[] {1, 1}));
    }
}
