/*
 * Tests CollectionStore on a fresh store per test: setup empties HistoryFolder and picks random
 * store and collection names, teardown restores the folder. The tests cover nearest-vector queries
 * per distance metric, that text and collection names never show in the database file, refusal
 * under another CryptoEngine key, key rotation through CryptoBox, per-call encryption and reset.
 * Tests that swap the CryptoEngine singleton put the old one back in finally, so later tests open
 * stores with the usual key.
 */
package app.store.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.maintenance.HistoryFolder;
import t3.maintenance.codec.MetricCodec;
import t3.maintenance.distance.DistanceMetric;
import t3.maintenance.storage.db.pool.HistoryDatabase;
import t3.maintenance.store.db.connection.ConnectionConfig;
import t3.maintenance.store.db.connection.ConnectionFactory;
import t3.maintenance.store.record.DocumentRecord;
import t3.maintenance.store.record.KeyRecord;
import t3.maintenance.store.record.document.DecryptedDocument;
import t3.maintenance.store.record.vector.VectorRecord;
import t3.maintenance.store.table.KeyTable;
import t3.maintenance.store.transaction.TransactionRunner;
import t3.utils.ai.CryptoEngine;
import t3.utils.ai.DecryptionParamsBuilder;
import t3.utils.ai.EncryptionParamsBuilder;

class CollectionStoreTest {

    private String storeName;
    private String collection;

    @BeforeEach
    void useATemporaryDataFolder() throws Exception {
        HistoryFolder.empty();
        // Random names keep each test's store and collection apart from any earlier run.
        storeName = "store-" + UUID.randomUUID();
        collection = "chat-" + UUID.randomUUID();
    }

    @AfterEach
    void restoreTheDataFolder() {
        HistoryFolder.restore();
    }

    @Test
    void storesEncryptedAndAnswersTheNearestByTheChosenMetric() throws Exception {
        CollectionStore store = new CollectionStore(new ConnectionConfig(storeName));
        store.registerKey(collection);
        List<DecryptedDocument> chunks = new ArrayList<>();
        // Two chunks per metric, four in all, which is what addVectors must report.
        for (DistanceMetric metric : List.of(DistanceMetric.COSINE, DistanceMetric.EUCLIDEAN)) {
            chunks.add(chunk(metric, "due east", "1.0,0.0"));
            chunks.add(chunk(metric, "north-east harbour", "9.0,3.0"));
        }
        assertEquals(4, store.addVectors(collection, chunks));

        // For (10,0), cosine compares direction: (1,0) scores 1 and (9,3) scores 90/(10·√90)≈0.95,
        // so "due east" wins. By Euclidean distance (1,0) is 9 away and (9,3) only √10≈3.16, so
        // the harbour wins.
        assertEquals("due east", store.queryVectors(collection, "10.0,0.0", DistanceMetric.COSINE).get().getText());
        assertEquals("north-east harbour", store.queryVectors(collection, "10.0,0.0", DistanceMetric.EUCLIDEAN).get().getText());
        // Only the two COSINE chunks of the four are listed.
        assertEquals(2, store.listVectors(collection, DistanceMetric.COSINE, -1).size());

        UUID reference = UUID.randomUUID();
        store.replaceVectors(collection, List.of(new VectorRecord(new MetricCodec(reference, "answer"),
                DistanceMetric.EUCLIDEAN, LocalDateTime.now(), List.of(1f, 2f))));
        // The replaced record sits at (1,2), just 0.5 from (1,2.5), nearer than either Euclidean
        // chunk, so its reference UUID comes back.
        assertEquals(reference, store.queryIndex(collection, "1.0,2.5", DistanceMetric.EUCLIDEAN).get().getReference().getUuid());

        store.addDocument(collection, new DocumentRecord("notes.txt", "success", DistanceMetric.COSINE, LocalDateTime.now()));
        store.addDocument(collection, new DocumentRecord("broken.pdf", "failed", DistanceMetric.COSINE, LocalDateTime.now()));
        // Only the document whose status is "success" is returned.
        assertEquals(List.of("notes.txt"), store.findSuccessfulDocuments(collection).stream().map(DocumentRecord::getName).toList());

        // ISO-8859-1 maps every byte to one char, so a plain substring search works over the
        // binary file.
        String raw = new String(Files.readAllBytes(HistoryDatabase.DATA_DIR.resolve(storeName + ".db")), StandardCharsets.ISO_8859_1);
        // Chunk text and the collection name must be stored encrypted, never as plain bytes.
        assertFalse(raw.contains("harbour"));
        assertFalse(raw.contains(collection));
    }

    @Test
    void aStoreOpenedWithTheWrongKeyRefuses() throws Exception {
        // The first open creates the store under the current engine; reopening under a fresh
        // random key must throw.
        new CollectionStore(new ConnectionConfig(storeName));
        CryptoEngine current = CryptoEngine.getInstance();
        CryptoEngine.setInstance(new CryptoEngine(randomKey()));
        try {
            assertThrows(StoreException.class, () -> new CollectionStore(new ConnectionConfig(storeName)));
        } finally {
            CryptoEngine.setInstance(current);
        }
    }

    @Test
    void rotatedKeysStillOpenTheStoredData() throws Exception {
        CollectionStore store = new CollectionStore(new ConnectionConfig(storeName));
        store.registerKey(collection);
        store.addVectors(collection, List.of(chunk(DistanceMetric.COSINE, "kept", "0.5,0.5")));

        CryptoEngine current = CryptoEngine.getInstance();
        CryptoEngine next = new CryptoEngine(randomKey());
        // After rotating from current to next, the store must open under next and refuse the old
        // engine. (0.5,0.5) has the same direction as (1,1), so cosine finds it.
        CryptoBox.rotateKeys(current, next);
        CryptoEngine.setInstance(next);
        try {
            CollectionStore reopened = new CollectionStore(new ConnectionConfig(storeName));
            assertEquals("kept", reopened.queryVectors(collection, "1.0,1.0", DistanceMetric.COSINE).get().getText());
            CryptoEngine.setInstance(current);
            assertThrows(StoreException.class, () -> new CollectionStore(new ConnectionConfig(storeName)));
        } finally {
            // Rotating back before restoring the engine lets the last assertion reopen the store
            // under the original key.
            CryptoBox.rotateKeys(next, current);
            CryptoEngine.setInstance(current);
        }
        assertTrue(new CollectionStore(new ConnectionConfig(storeName)).queryVectors(collection, "1.0,1.0", DistanceMetric.COSINE).isPresent());
    }

    @Test
    void equalDataIsEncryptedUnalikeAndDataStoredUnderTheKeysIvStillOpens() throws Exception {
        CryptoBox box = new CryptoBox();
        byte[] text = "same text".getBytes(StandardCharsets.UTF_8);
        // Encrypting the same bytes twice must give different output.
        assertFalse(Arrays.equals(box.encrypt(text), box.encrypt(text)));

        // Decrypts the stored collection key with the master key and the record's IV, then
        // encrypts under that key with the same IV; box.decrypt must still open data made this
        // way.
        KeyRecord record = new KeyTable(new TransactionRunner(ConnectionFactory.create("c"))).findKey().get();
        CryptoEngine engine = CryptoEngine.getInstance();
        byte[] key = engine.decrypt(new DecryptionParamsBuilder().withData(record.getEncryptedKey()).withIv(record.getIv())
                .withKey(engine.getMasterKey()));
        byte[] stored = engine.encrypt(new EncryptionParamsBuilder().withData(text).withIv(record.getIv()).withKey(key));
        assertArrayEquals(text, box.decrypt(stored));
    }

    @Test
    void aResetCollectionIsGone() throws Exception {
        CollectionStore store = new CollectionStore(new ConnectionConfig(storeName));
        store.registerKey(collection);
        store.addVectors(collection, List.of(chunk(DistanceMetric.COSINE, "old", "1.0,0.0")));
        store.resetAll(collection);

        // After resetAll the collection is unknown, so listing it throws.
        assertThrows(StoreException.class, () -> store.listVectors(collection, DistanceMetric.COSINE, -1));
    }

    @Test
    void theNearestIndexEntryKeepsItsLabel() throws Exception {
        CollectionStore store = new CollectionStore(new ConnectionConfig(storeName));
        store.registerKey(collection);
        store.replaceVectors(collection, List.of(new VectorRecord(new MetricCodec(UUID.randomUUID(), "answer"),
                DistanceMetric.COSINE, LocalDateTime.now(), List.of(1f, 0f))));

        // (1,0.1) is nearest by cosine to the only record (1,0), whose reference must keep the
        // label it was stored with.
        assertEquals("answer", store.queryIndex(collection, "1.0,0.1", DistanceMetric.COSINE).get().getReference().getLabel());
    }

    private static DecryptedDocument chunk(DistanceMetric metric, String text, String vector) {
        // The vector is comma-separated text in UTF-8 bytes, e.g. "1.0,0.0" for (1,0).
        return new DecryptedDocument(metric, text, LocalDateTime.now(), vector.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] randomKey() {
        // A fresh random 32-byte key, different from the engine's key the store was made with.
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return key;
    }
}
