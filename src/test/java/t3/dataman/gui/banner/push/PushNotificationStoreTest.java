/*
 * Checks that PushNotificationStore keeps its file, named notifications, inside the folder named
 * by the AppPaths data-dir system property, and that a saved notice reads back with its message.
 * The property's earlier value is put back afterwards.
 */
package t3.dataman.gui.banner.push;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.dataman.gui.banner.push.model.NoticeSummary;
import t3.utils.AppPaths;

class PushNotificationStoreTest {

    @Test
    void seenNoticesAreKeptInTheDataFolderTheSystemPropertyNames(@TempDir Path dataDir) {
        // The earlier value is kept so finally can restore it, or clear the property if it was
        // unset.
        String previous = System.getProperty(AppPaths.DATA_DIR_PROPERTY);
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        try {
            // The store is obtained after the property is set, because its file is expected to
            // resolve inside dataDir.
            PushNotificationStore store = PushNotificationStore.getInstance();
            NoticeSummary notice = new NoticeSummary();
            notice.setUuid("3f1c9a52-0000-4000-8000-000000000001");
            notice.setTitle("Title");
            notice.setMessage("Message");

            // Saving must create the file on disk, not just hold the notice in memory.
            store.saveNotification(notice);

            assertEquals(dataDir.resolve("notifications"), store.getFile());
            assertTrue(Files.isRegularFile(store.getFile()));
            Set<?> known = store.loadNotifications();
            // Exactly one known notice, and it must keep the message that was saved.
            assertEquals(1, known.size());
            assertEquals("Message", ((NoticeSummary) known.iterator().next()).getMessage());
        } finally {
            if (previous == null) {
                System.clearProperty(AppPaths.DATA_DIR_PROPERTY);
            } else {
                System.setProperty(AppPaths.DATA_DIR_PROPERTY, previous);
            }
        }
    }
}
