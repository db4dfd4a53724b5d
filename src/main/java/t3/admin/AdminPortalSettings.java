/*
 * Holds the admin portal endpoint and enabled flag in a named settings section, and notifies
 * listeners of each change through PropertyChangeSupport. A process-wide instance is created
 * lazily with double-checked locking on a volatile field. init replaces that instance with one
 * bound to a given backend. Each setter reads the old value first, stores the new one, then fires
 * a change under the key's name.
 */
package t3.admin;

import java.beans.PropertyChangeSupport;

import t3.utils.settings.groups.SettingsBackend;
import t3.utils.settings.groups.SettingsSection;
import t3.utils.settings.groups.observable.ObservableSettings;

public class AdminPortalSettings implements ObservableSettings {

    static final String SETTINGS_NAME = "adminPortalSettings";

    static final String ENDPOINT_KEY = "adminPortalEndpoint";
    static final String ENABLED_KEY = "adminPortalEnabled";

    private final SettingsSection settings;
    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed object that
     * another thread created under the lock.
     */
    private static volatile AdminPortalSettings instance;
    private static final Object lock = new Object();
    private final PropertyChangeSupport changeSupport;

    private AdminPortalSettings() {
        changeSupport = new PropertyChangeSupport(this);
        this.settings = new SettingsSection(SETTINGS_NAME);
    }

    private AdminPortalSettings(SettingsBackend config) {
        changeSupport = new PropertyChangeSupport(this);
        this.settings = new SettingsSection(config, SETTINGS_NAME);
    }

    public static AdminPortalSettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdminPortalSettings();
                }
            }
        }
        return instance;
    }

    public static void init(SettingsBackend config) {
        synchronized (lock) {
            // Replaces any existing instance unconditionally; holders of the previous instance
            // keep its section and its listeners.
            instance = new AdminPortalSettings(config);
        }
    }

    public void setEndpoint(String value) {
        // The old value must be read before put, or the event would report the new value as both
        // old and new.
        String old = this.getEndpoint();
        settings.put(ENDPOINT_KEY, value);
        firePropertyChange(ENDPOINT_KEY, old, value);
    }

    public String getEndpoint() {
        return settings.get(ENDPOINT_KEY, String.class);
    }

    /**
     * Fires under ENABLED_KEY with the old and the new flag.
     */
    public void setEnabled(boolean enabled) {
        boolean old = this.isEnabled();
        settings.put(ENABLED_KEY, enabled);
        firePropertyChange(ENABLED_KEY, old, enabled);
    }

    public boolean isEnabled() {
        // Supplies false when no flag has been stored, so a fresh section reads as disabled.
        return settings.getOrCreate(ENABLED_KEY, Boolean.class, p -> false);
    }

    @Override
    public PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }
}
