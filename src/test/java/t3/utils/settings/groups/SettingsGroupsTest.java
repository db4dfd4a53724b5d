/*
 * Tests the settings groups built on a settings backend: values from two groups persist in one
 * properties.json under separate keys, a legacy AppPreferences value is copied into a group only
 * the first time it is read, change listeners stop when their owner widget is disposed, and a
 * truncated file reads as defaults and can be written again. Each file test uses its own temporary
 * directory, and the static block gives AppPaths a temporary data directory when none is set.
 */
package t3.utils.settings.groups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.AppPaths;
import t3.utils.settings.AppPreferences;

class SettingsGroupsTest {

    static {
        if (System.getProperty(AppPaths.DATA_DIR_PROPERTY) == null) {
            try {
                System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("dataman-settings").toString());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @TempDir
    Path dir;

    @Test
    void aChangedValueIsThereAfterARestart() throws Exception {
        Path file = dir.resolve("properties.json");
        // Each write and each read uses a new backend, so the values read back must come from the
        // file rather than from memory.
        new BehaviorSettings(new FileSettingsBackend(file)).setMaxQueryHistorySize(42);
        new IntelliShellSettings(new FileSettingsBackend(file)).setRawShellOutputLimit(77);

        assertEquals(42, new BehaviorSettings(new FileSettingsBackend(file)).getMaxQueryHistorySize());
        assertEquals(77, new IntelliShellSettings(new FileSettingsBackend(file)).getRawShellOutputLimit());
        String json = Files.readString(file);
        // Both group names appear as keys in the same file, so saving one group keeps the other
        // group's values.
        assertTrue(json.contains("\"behaviorSettings\"") && json.contains("\"intellishellSettings\""), json);
    }

    @Test
    void aLegacyValueIsCopiedInOnce() {
        // This is the shared instance, so the original value is put back in finally for the other
        // tests.
        AppPreferences legacy = AppPreferences.getInstance();
        int before = legacy.getMaxQueryHistorySize();
        BehaviorSettings settings = new BehaviorSettings(new FileSettingsBackend(dir.resolve("properties.json")));
        try {
            legacy.setHistorySize(321);
            assertEquals(321, settings.getMaxQueryHistorySize());
            // Once copied, the group keeps 321 and ignores later legacy changes.
            legacy.setHistorySize(5);
            assertEquals(321, settings.getMaxQueryHistorySize());
        } finally {
            legacy.setHistorySize(before);
        }
    }

    @Test
    void listenersHearChangesUntilTheirOwnerIsDisposed() {
        // install is called before getInstance so that the instance uses the in-memory backend and
        // the test writes no file.
        EditorTextFormattingSettings.install(new InMemorySettingsBackend());
        EditorTextFormattingSettings settings = EditorTextFormattingSettings.getInstance();
        java.util.List<Object> heard = new java.util.ArrayList<>();
        org.eclipse.swt.widgets.Shell owner = new org.eclipse.swt.widgets.Shell(org.eclipse.swt.widgets.Display.getDefault());
        settings.addChangeListener(e -> heard.add(e.getNewValue()), owner);

        settings.setEditorTabWidth(8);
        owner.dispose();
        settings.setEditorTabWidth(2);
        // Only 8 was heard: the 2 set after dispose reached no listener.
        assertEquals(java.util.List.of(8), heard);
    }

    @Test
    void aBrokenPropertiesFileReadsAsDefaults() throws Exception {
        Path file = dir.resolve("properties.json");
        // The JSON is cut off in the middle of a value, so it cannot be parsed.
        Files.writeString(file, "{ \"behaviorSettings\": { \"maxQueryHistorySize\": ");

        BehaviorSettings settings = new BehaviorSettings(new FileSettingsBackend(file));
        // The unreadable file behaves as if it had no value, so the setting falls back to the
        // value from AppPreferences; writing then replaces the broken file with one that reads
        // back.
        assertEquals(AppPreferences.getInstance().getMaxQueryHistorySize(), settings.getMaxQueryHistorySize());
        settings.setMaxQueryHistorySize(9);
        assertEquals(9, new BehaviorSettings(new FileSettingsBackend(file)).getMaxQueryHistorySize());
    }
}
