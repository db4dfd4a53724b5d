package t3.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.store.crypto.CollectionStore;
import t3.maintenance.distance.DistanceMetric;
import t3.maintenance.storage.db.pool.DatabaseRegistry;
import t3.maintenance.storage.db.pool.HistoryDatabase;
import t3.maintenance.store.db.connection.ConnectionConfig;
import t3.maintenance.store.record.DocumentRecord;
import t3.maintenance.store.record.document.DecryptedDocument;
import t3.utils.gui.dialogs.limits.SizeLimit;
import t3.utils.settings.AppPreferences;

class HistoryCleanerTest {

    private final String[] names = {"old-" + UUID.randomUUID(), "mid-" + UUID.randomUUID(), "new-" + UUID.randomUUID()};
    /** Ends in "c", so only c.db itself, not every name ending in "c.db", is spared. */
    private final String storeName = "history-" + UUID.randomUUID() + "-abc";
    private final HistoryCleaner cleaner = new HistoryCleaner();

    @BeforeEach
    void startFromAnEmptyHistoryFolder() throws Exception {
        HistoryFolder.empty();
    }

    @AfterEach
    void restoreTheDataFolder() {
        HistoryFolder.restore();
    }

    @Test
    void sizePurgeDeletesTheOldestUntilTheHistoryFits() throws Exception {
        fillHistory();
        long size = cleaner.sizeExcludingDb();
        String limit = ((size - 30_000) / 1024) + " KB";
        AppPreferences.getInstance().loadFromMap(Map.of("purgeHistoryBySizeLimitEnabled", true,
                "purgeHistoryByDateLimitEnabled", false, "historySizeLimit", limit));

        new HistoryPurgeTask(cleaner).run();

        assertTrue(cleaner.sizeExcludingDb() <= SizeLimit.of(limit).toBytes());
        assertEquals(List.of(false, true, true), kept());
    }

    @Test
    void agePurgeDeletesEntriesOfTheLimitAgeAndOlder() throws Exception {
        fillHistory();
        AppPreferences.getInstance().loadFromMap(Map.of("purgeHistoryBySizeLimitEnabled", false,
                "purgeHistoryByDateLimitEnabled", true, "historyDateLimit", "2 DAY"));

        new HistoryPurgeTask(cleaner).run();

        assertEquals(List.of(false, false, true), kept());
    }

    @Test
    void whileOnePurgeRunsLaterPurgesStandBack() throws Exception {
        fillHistory();
        AppPreferences.getInstance().loadFromMap(Map.of("purgeHistoryBySizeLimitEnabled", false,
                "purgeHistoryByDateLimitEnabled", true, "historyDateLimit", "2 DAY"));
        HistoryCleaner.RUNNING.set(true); // the running purge's guard
        try {
            new HistoryPurgeTask(cleaner).run();
            new HistoryPurgeTask(cleaner).run();
        } finally {
            HistoryCleaner.RUNNING.set(false);
        }

        assertEquals(List.of(true, true, true), kept());
    }

    @Test
    void staleFolderIsWipedAfterAMove() throws Exception {
        fillHistory();

        HistoryCleaner.cleanStaleDirectory();

        assertFalse(Files.exists(HistoryDatabase.DATA_DIR));
        try (Stream<Path> siblings = Files.list(HistoryDatabase.DATA_DIR.getParent())) {
            assertTrue(siblings.noneMatch(p -> p.getFileName().toString().endsWith("_delete_me")));
        }
    }

    /** One collection per name, its document created 3, 2 and 1 days ago, each with 60 KB of chunks. */
    private void fillHistory() throws Exception {
        CollectionStore store = new CollectionStore(new ConnectionConfig(storeName));
        for (int i = 0; i < names.length; i++) {
            store.registerKey(names[i]);
            store.addDocument(names[i], new DocumentRecord("file" + i, "success", DistanceMetric.COSINE,
                    LocalDateTime.now().minusDays(3 - i).minusMinutes(1)));
            List<DecryptedDocument> chunks = new ArrayList<>();
            for (int c = 0; c < 30; c++) {
                chunks.add(new DecryptedDocument(DistanceMetric.COSINE, "chunk " + c + " ".repeat(2000), LocalDateTime.now(),
                        "1.0,2.0".getBytes(StandardCharsets.UTF_8)));
            }
            store.addVectors(names[i], chunks);
        }
        DatabaseRegistry.close(HistoryDatabase.DATA_DIR.resolve(storeName + ".db").toString());
    }

    /** For each collection, whether its document and chunks are still there. */
    private List<Boolean> kept() throws Exception {
        CollectionStore store = new CollectionStore(new ConnectionConfig(storeName));
        List<Boolean> kept = new ArrayList<>();
        for (String name : names) {
            boolean document = !store.findSuccessfulDocuments(name).isEmpty();
            boolean chunks = !store.listVectors(name, DistanceMetric.COSINE, -1).isEmpty();
            assertEquals(document, chunks);
            kept.add(document);
        }
        return kept;
    }
}
