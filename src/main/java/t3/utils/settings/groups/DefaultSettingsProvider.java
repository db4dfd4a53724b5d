/*
 * Hands out the single file-backed backend shared by default-constructed settings sections.
 */
package t3.utils.settings.groups;

public class DefaultSettingsProvider {
    public DefaultSettingsProvider() {}

    public static SettingsBackend getDefaultBackend() {
        return DefaultSettingsSource.DEFAULT_BACKEND;
    }
}
