/*
 * Tests how AppPreferences is saved to and loaded from a zip of XStream XML: a round trip through
 * SettingsZip, loading a zip whose entry has a legacy name, refusing a zip with no known entry, a
 * one-time migration of an old key, and resetting preferences. The zip helper writes any object as
 * XML under a chosen entry name, so the tests can build files with legacy entry names and raw key
 * maps.
 */
package t3.utils.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.XStreamFactory;
import t3.utils.settings.migration.PreferencesReset;
import t3.utils.shell.ShellVersionChoice;

class AppPreferencesTest {

    @TempDir
    Path dir;

    private Path zip(String entry, Object content) throws IOException {
        Path file = dir.resolve("preferences.zip");
        // Closing the ZipOutputStream writes the zip's central directory, so the file is only
        // readable once this block ends.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(XStreamFactory.toXml(content).getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    void preferencesSurviveTheZipUnderBothSpellings() throws Exception {
        AppPreferences saved = new AppPreferences();
        saved.setHistorySize(5);
        saved.setEntryOrder(EntryOrder.FIRST_ENTRIES);
        Path file = dir.resolve("preferences.zip");
        SettingsZip.writeZip(saved, file);

        AppPreferences loaded = new AppPreferences();
        loaded.load(file);
        assertEquals(5, loaded.getMaxQueryHistorySize());
        assertEquals(EntryOrder.FIRST_ENTRIES, loaded.getSchemaScanOrder());
    }

    @Test
    void aLegacyEntryNameIsRead() throws Exception {
        AppPreferences loaded = new AppPreferences();
        // The entry holds a plain key-to-value map rather than an AppPreferences object, and its
        // key is still read.
        loaded.load(zip("3T.mongochef-pro.properties", new java.util.HashMap<>(Map.of("maxQueryHistorySize", 9))));
        assertEquals(9, loaded.getMaxQueryHistorySize());
    }

    @Test
    void aZipWithoutAKnownEntryIsRefused() throws Exception {
        Path file = zip("notes.txt", new java.util.HashMap<>());
        // readZip throws IllegalStateException when no entry has a recognised name.
        assertThrows(IllegalStateException.class, () -> SettingsZip.readZip(file));
    }

    @Test
    void legacyVersionsAreMigratedOnce() throws Exception {
        AppPreferences prefs = new AppPreferences();
        // CUSTOM is set first so the assertion shows that the load overwrote it.
        prefs.setShellVersion(ShellVersionChoice.CUSTOM);
        prefs.load(zip("3T.data-man-mongodb.properties", new java.util.HashMap<>(Map.of("bundledShellVersion", "auto"))));
        // The old key bundledShellVersion with the value auto becomes ShellVersionChoice.DEFAULT
        // and is removed from the map, so the file saved below has nothing left to migrate and
        // CUSTOM survives the reload.
        assertEquals(ShellVersionChoice.DEFAULT, prefs.getShellVersion());
        assertFalse(prefs.toMap().containsKey("bundledShellVersion"));

        prefs.setShellVersion(ShellVersionChoice.CUSTOM);
        Path file = dir.resolve("again.zip");
        SettingsZip.writeZip(prefs, file);
        AppPreferences reloaded = new AppPreferences();
        reloaded.load(file);
        assertEquals(ShellVersionChoice.CUSTOM, reloaded.getShellVersion());
    }

    @Test
    void resetPutsBackOnlyTheRegisteredKeys() {
        AppPreferences prefs = new AppPreferences();
        prefs.setHistorySize(5);
        // The vacuum counter is not among the keys the reset restores, so its 3 survives while the
        // history size returns to a new instance's default.
        prefs.setVacuumCounter(3);
        PreferencesReset.resetPreferences(prefs);
        assertEquals(new AppPreferences().getMaxQueryHistorySize(), prefs.getMaxQueryHistorySize());
        assertEquals(3, prefs.getVacuumCounter());
    }
}
