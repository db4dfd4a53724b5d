/*
 * Saves and reloads connections through the encrypted list in a temp data folder: a round trip
 * across new store objects, checking of the key, copying, unique naming among siblings, and
 * upgrade of older list files. Each test sets the data folder property and installs an engine
 * built from a fixed key; reset clears both so the next test starts with a fresh folder and key.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.sqlnosql.model.SqlConnectionData;
import t3.utils.AppPaths;
import t3.utils.ai.CryptoEngine;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.connman.model.HostEndpoint;
import t3.utils.connman.storage.ConnectionFileStore;
import t3.utils.connman.storage.ConnectionTreeManager;
import t3.utils.connman.storage.MongoConnectionStore;
import t3.utils.connman.storage.SqlConnectionsLegacy;

/** Saved connections: the encrypted store, restart, copies and old lists. */
class ConnectionStoreTest {

    /**
     * A new empty directory per test, deleted afterwards by JUnit.
     */
    @TempDir
    Path dataDir;

    @BeforeEach
    void useTempDataDir() {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        // A fixed key instead of one from a keystore makes each run encrypt with the same key.
        CryptoEngine.setInstance(new CryptoEngine(key(1)));
    }

    @AfterEach
    void reset() {
        System.clearProperty(AppPaths.DATA_DIR_PROPERTY);
        CryptoEngine.setInstance(null);
    }

    /**
     * Builds 32 bytes (256 bits) all equal to seed, so key(1) and key(2) differ in every byte and
     * give two distinct keys.
     */
    private static byte[] key(int seed) {
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) seed);
        return key;
    }

    @Test
    void savedConnectionsComeBackAfterRestart() {
        ConnectionContext cc = new ConnectionContext();
        cc.setName("Local");
        cc.setStandaloneServer(new HostEndpoint("127.0.0.1", 27018));
        cc.setAuthMechanism(AuthMechanismType.SHA256);
        cc.setUsername("alice");
        cc.setPassword(new PasswordCredential("secret".toCharArray()));
        new MongoConnectionStore(null).saveConnections(List.of(cc));

        // A second store object reads the file written by the first, as a restart would, rather
        // than anything held in memory.
        List<ConnectionInfo2> loaded = new MongoConnectionStore(null).getConnections();

        assertEquals(1, loaded.size());
        ConnectionContext back = (ConnectionContext) loaded.get(0);
        assertEquals(cc.getId(), back.getId());
        // The host display is host, a colon and the port.
        assertEquals("127.0.0.1:27018", back.getHostDisplay());
        assertEquals("alice @ admin", back.describe());
        assertEquals("secret", back.getPassword().asString());
        assertTrue(Files.exists(AppPaths.resolve("connections.v100.list")));
    }

    @Test
    void storeRefusesAnotherKey() {
        MongoConnectionStore store = new MongoConnectionStore(null);
        // Saving writes the list with the current engine's key; isKeyValid then tells whether a
        // given engine can read it.
        store.saveConnections(List.of(new ConnectionContext()));

        assertTrue(store.isKeyValid(CryptoEngine.getInstance()));
        assertFalse(store.isKeyValid(new CryptoEngine(key(2))));
    }

    @Test
    void copyGetsNewIdAndKeepsSettings() {
        ConnectionContext cc = new ConnectionContext();
        cc.setName("Prod");
        cc.setUsername("bob");

        ConnectionContext copy = (ConnectionContext) cc.copy();

        assertNotEquals(cc.getId(), copy.getId());
        assertEquals("Prod", copy.getName());
        assertEquals(cc.describe(), copy.describe());
    }

    @Test
    void aUniqueNameAvoidsTheNamedSibling() {
        UUID folder = UUID.randomUUID();
        ConnectionContext sibling = new ConnectionContext();
        sibling.setName("Prod");
        sibling.setParentUuid(folder);
        ConnectionContext added = new ConnectionContext();
        added.setName("Prod");
        added.setParentUuid(folder);

        // Prod is already taken by the sibling passed in the node list for the same folder, so the
        // added connection gets the suffix (1).
        assertEquals("Prod (1)", new ConnectionTreeManager(null, null, null)
                .makeUniqueName(added, false, sibling.getId(), List.of(sibling.toNode()), List.of()));
    }

    @Test
    void oldSqlListIsUpgraded() {
        SqlConnectionData old = new SqlConnectionData();
        old.setName("Warehouse");
        old.setLegacyPassword("plain");
        SqlConnectionsLegacy legacy = new SqlConnectionsLegacy();
        // Writes a list in the older file name with the password as plain text.
        legacy.saveTo(List.of(old), AppPaths.resolve("SQLconnections.v30.list"));

        // Reading through a new instance upgrades the entry: the plain password moves into the
        // credential and the legacy field is cleared, and the list is saved again under the newer
        // file name.
        List<ConnectionInfo2> loaded = new SqlConnectionsLegacy().getConnections();

        SqlConnectionData upgraded = (SqlConnectionData) loaded.get(0);
        assertNull(upgraded.getLegacyPassword());
        assertEquals("plain", upgraded.getPassword().asString());
        assertTrue(Files.exists(AppPaths.resolve("SQLconnections.v100.list")));
    }

    @Test
    void oldConnectionFileIsMigrated() throws Exception {
        ConnectionContext cc = new ConnectionContext();
        cc.setName("Twice");
        ConnectionFileStore files = new ConnectionFileStore();
        // The same connection twice, so both entries carry one id.
        byte[] zip = files.zipConnections(List.of(cc, cc), new byte[0]);
        // Changes the <int>16</int> element to <int>10</int> in the connections entry; the last
        // assert expects the 16 to be written back once the file is loaded.
        String xml = new String((byte[]) files.readZipEntry(zip, ConnectionFileStore.CONNECTIONS_ENTRY).getFirst(),
                StandardCharsets.UTF_8).replace("<int>16</int>", "<int>10</int>");
        ByteArrayOutputStream old = new ByteArrayOutputStream();
        // The rewritten file holds only the connections entry.
        try (ZipOutputStream out = new ZipOutputStream(old)) {
            out.putNextEntry(new ZipEntry(ConnectionFileStore.CONNECTIONS_ENTRY));
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        Files.write(AppPaths.resolve("connections.v100.list"), old.toByteArray());

        // The two entries with one id load as a single connection.
        assertEquals(1, new MongoConnectionStore(null).getConnections().size());
        assertTrue(new String(Files.readAllBytes(AppPaths.resolve("connections/" + ConnectionFileStore.CONNECTIONS_ENTRY)),
                StandardCharsets.UTF_8).contains("<int>16</int>"));
    }
}
