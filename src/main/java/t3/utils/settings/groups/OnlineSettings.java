/*
 * Holds the update-check and telemetry preferences in the "onlineSettings" JSON section, reading
 * each through SettingsSection.getOrCreate so an absent key is filled from AppPreferences, saved
 * and returned. Setters write the new flag with no change notification. The section name and keys
 * are private, so other code reaches these values only through this class or by reading the raw
 * section from a backend.
 */
package t3.utils.settings.groups;

import java.util.function.Function;

import t3.utils.settings.AppPreferences;

public class OnlineSettings {
    /** JSON section name under which all online-related entries are stored. */
    private static final String ONLINE_SECTION = "onlineSettings";
    private static final String KEY_CHECK_FOR_UPDATES = "checkForUpdates";
    private static final String KEY_SEND_ANONYMOUS_TELEMETRY_DATA = "sendAnonymousTelemetryData";
    private final SettingsSection settings;
    private static final Object LOCK = new Object();
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed instance;
     * install replaces it under the same lock.
     */
    private static volatile OnlineSettings onlineSettingsStore;

    public OnlineSettings() {
        this.settings = new SettingsSection(ONLINE_SECTION);
    }

    public OnlineSettings(SettingsBackend backend) {
        this.settings = new SettingsSection(backend, ONLINE_SECTION);
    }

    public static OnlineSettings getInstance() {
        if (onlineSettingsStore == null) {
            synchronized (LOCK) {
                if(onlineSettingsStore == null) {
                    onlineSettingsStore = new OnlineSettings();
                }
            }
        }

        return onlineSettingsStore;
    }

    /**
     * Replace the singleton instance with one bound to the supplied backend.
     */
    public static void install(SettingsBackend backend) {
        synchronized (LOCK) {
            onlineSettingsStore = new OnlineSettings(backend);
        }
    }

    public boolean isCheckForUpdates() {
        // The first call on a fresh backend persists the preference default, so a later change to
        // that default no longer reaches this stored key.
        return settings.getOrCreate(KEY_CHECK_FOR_UPDATES, Boolean.class, (Function<AppPreferences, Boolean>) AppPreferences::isCheckForUpdates);
    }

    public void setCheckForUpdates(boolean checkForUpdates) {
        settings.put(KEY_CHECK_FOR_UPDATES, checkForUpdates);
    }

    public boolean isSendAnonymousTelemetryData() {
        return settings.getOrCreate(KEY_SEND_ANONYMOUS_TELEMETRY_DATA, Boolean.class, (Function<AppPreferences, Boolean>) AppPreferences::isSendAnonymousTelemetryData);
    }

    public void setSendAnonymousTelemetryData(boolean sendAnonymousTelemetryData) {
        settings.put(KEY_SEND_ANONYMOUS_TELEMETRY_DATA, sendAnonymousTelemetryData);
    }
}
