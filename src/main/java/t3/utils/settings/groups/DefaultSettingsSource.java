package t3.utils.settings.groups;

import t3.utils.AppPaths;

/**
 * Holds the application's singleton {@link SettingsBackend} backed by the
 * shared JSON properties file.
 */
final class DefaultSettingsSource {
    private DefaultSettingsSource() {}

    /**
     * Created when this class is first used, so the file path is resolved then. All sections share
     * this one backend and its lock.
     */
    final static SettingsBackend DEFAULT_BACKEND = new FileSettingsBackend(AppPaths.resolve("properties.json"));
}
