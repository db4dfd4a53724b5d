package t3.utils.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import t3.dataman.gui.AppWindow;
import t3.dataman.gui.quickstart.ProgressItem;
import t3.utils.AppPaths;
import t3.utils.analytics.EventDispatcher;

class QuickstartProgressTest {

    @Test
    void trackedEventsAndMarksBecomeSavedProgressItems() throws Exception {
        Display display = Display.getDefault();
        AppWindow window = new AppWindow(display);
        try {
            Files.deleteIfExists(AppPaths.resolve("progress").resolve("progress_v1"));
            QuickstartProgress.INSTANCE.initialize();
            window.open();
            while (display.readAndDispatch()) {
            }

            EventHub.INSTANCE.markBulkUpdate();
            EventDispatcher.INSTANCE.logOpenedQueryCodeTab("Query Code", "mongodb");
            EventDispatcher.INSTANCE.logInAppBannerShown("CRITICAL_MEMORY_USAGE", "low memory");
            EventHub.INSTANCE.markQueryCodeGenerated();

            assertEquals(Set.of(ProgressItem.BULK_UPDATE, ProgressItem.QUERY_CODE), QuickstartProgress.INSTANCE.getProgress());
            QuickstartProgress.INSTANCE.loadProgress();
            assertEquals(Set.of(ProgressItem.BULK_UPDATE, ProgressItem.QUERY_CODE), QuickstartProgress.INSTANCE.getProgress());
            assertTrue(Files.isRegularFile(AppPaths.resolve("progress").resolve("progress_v1")));
            while (display.readAndDispatch()) {
            }
        } finally {
            window.getShell().dispose();
        }
    }
}
