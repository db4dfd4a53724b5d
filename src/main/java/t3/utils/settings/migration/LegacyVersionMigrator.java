/*
 * Moves shell and tools version choices, stored under older keys in a loaded settings map, into
 * the current AppPreferences. Each migrate method reads one legacy key, writes the resolved choice
 * through the settings setters and turns AUTO into DEFAULT. migrateShellVersion falls back to
 * migrateToolsVersion when its own key is missing.
 */
package t3.utils.settings.migration;

import java.util.Map;

import t3.utils.gui.main.options.pages.model.GuiPreferences;
import t3.utils.settings.AppPreferences;
import t3.utils.shell.ShellVersionChoice;
import t3.utils.tools.ToolsVersionChoice;

public class LegacyVersionMigrator {
    private final AppPreferences settings;

    public LegacyVersionMigrator(AppPreferences settings) {
        this.settings = settings;
    }

    public static GuiPreferences readSettingsEntry(Map settings, String key) {
        // Casts the entry to Map before handing it to GuiPreferences.fromMap, so a value of any
        // other type throws ClassCastException.
        return GuiPreferences.fromMap((Map) settings.get(key));
    }

    public void migrateToolsVersionV2(Map loaded) {
        String value = (String) loaded.get("bundledToolsVersionV2");
        // An absent key leaves the tools version untouched.
        if (value != null) {
            ToolsVersionChoice tool = ToolsVersionChoice.fromPropertyString(value);
            if (ToolsVersionChoice.AUTO.equals(tool)) {
                this.settings.setToolsVersion(ToolsVersionChoice.DEFAULT);
            } else {
                this.settings.setToolsVersion(tool);
            }
        }
    }
    public void migrateShellVersion(Map loaded) {
        String value = (String) loaded.get("bundledShellVersion");
        if (value == null) {
            // no shell version stored: fall back to the older tools version entry
            migrateToolsVersion(loaded);
        } else {
            this.settings.setShellVersion(ShellVersionChoice.fromPropertyString(value));
            // Reads the value back after setting it, so an AUTO choice is replaced with DEFAULT in
            // a second write.
            if (ShellVersionChoice.AUTO.equals(this.settings.getShellVersion())) {
                this.settings.setShellVersion(ShellVersionChoice.DEFAULT);
            }
        }
    }


    public void migrateToolsVersion(Map loaded) {
        String value = (String) loaded.get("bundledToolsVersion");
        // Although this reads the tools key, it sets the shell version. When AppPreferences
        // reports the value as missing, DEFAULT is stored.
        if (this.settings.isToolsVersionMissing(value)) {
            this.settings.setShellVersion(ShellVersionChoice.DEFAULT);
        } else {
            this.settings.setShellVersion(ShellVersionChoice.fromPropertyString(value));
            if (ShellVersionChoice.AUTO.equals(this.settings.getShellVersion())) {
                this.settings.setShellVersion(ShellVersionChoice.DEFAULT);
            }
        }
    }
}
