/*
 * Restores every registered preference key to the value a fresh AppPreferences holds, keeps all
 * other entries, then reloads the result.
 */
package t3.utils.settings.migration;

import java.util.List;
import java.util.Map;

import t3.utils.settings.AppPreferences;
import t3.utils.settings.PreferenceKeys;

public class PreferencesReset {

    public static void resetPreferences(AppPreferences preferences) {
        Map originalPrefs = preferences.toMap();
        List<String> registeredKeys = PreferenceKeys.getPreferencesList();
        Map defaultPrefs = new AppPreferences().toMap();
        for (String key : registeredKeys) {
            // Map.replace only changes keys already present, so a registered key that is absent
            // from the current preferences is not added.
            originalPrefs.replace(key, defaultPrefs.get(key));
        }
        preferences.loadFromMap(originalPrefs);
    }
}
