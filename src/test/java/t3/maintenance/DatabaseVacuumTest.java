package t3.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.store.crypto.CollectionStore;
import t3.maintenance.distance.DistanceMetric;
import t3.maintenance.storage.db.pool.DatabaseRegistry;
import t3.maintenance.storage.db.pool.HistoryDatabase;
import t3.maintenance.store.db.connection.ConnectionConfig;
import t3.maintenance.store.record.document.DecryptedDocument;
import t3.utils.settings.AppPreferences;

class DatabaseVacuumTest {

    @BeforeEach
    void startFromAnEmptyHistoryFolder() throws Exception {
        HistoryFolder.empty();
        AppPreferences.getInstance().setVacuumCounter(0);
    }

    @AfterEach
    void restoreTheDataFolder() {
        HistoryFolder.restore();
    }

    @Test
    void vacuumsOnceAndCountsIt() throws Exception {
        Path store = storeWithFreePages();
        long before = Files.size(store);

        new DatabaseVacuum().scheduleVacuum().get();

        assertTrue(Files.size(store) < before / 2);
        assertEquals(1, AppPreferences.getInstance().getVacuumCounter());

        Path second = storeWithFreePages();
        long secondBefore = Files.size(second);
        new DatabaseVacuum().scheduleVacuum().get();
        assertEquals(secondBefore, Files.size(second));
    }

    @Test
    void aFailedVacuumLeavesTheCounterForTheNextStart() throws Exception {
        Files.writeString(HistoryDatabase.DATA_DIR.resolve("broken.db"), "not a database file at all, just text");

        new DatabaseVacuum().scheduleVacuum().get();

        assertEquals(0, AppPreferences.getInstance().getVacuumCounter());
    }

    /** A store whose vectors were deleted, leaving free pages in its file; closed for maintenance. */
    static Path storeWithFreePages() throws Exception {
        String name = "history-" + UUID.randomUUID() + "-abc";
        String collection = "chat-" + UUID.randomUUID();
        CollectionStore store = new CollectionStore(new ConnectionConfig(name));
        store.registerKey(collection);
        List<DecryptedDocument> chunks = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            chunks.add(new DecryptedDocument(DistanceMetric.COSINE, "chunk " + i + " ".repeat(2000), LocalDateTime.now(),
                    "1.0,2.0".getBytes(StandardCharsets.UTF_8)));
        }
        store.addVectors(collection, chunks);
        store.deleteVectors(collection);
        Path file = HistoryDatabase.DATA_DIR.resolve(name + ".db");
        DatabaseRegistry.close(file.toString());
        return file;
    }
}
