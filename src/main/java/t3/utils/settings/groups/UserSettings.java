/*
 * Records per-user state: whether onboarding has finished, whether application state is saved, and
 * which license agreements have been accepted. Values live in one named settings section with
 * AppPreferences fallbacks. Each setter notifies property-change listeners with the old and new
 * values. acceptEula and hasAcceptedEula work on the stored set, keyed by ViewKind.getKey(). A
 * shared instance is created lazily or replaced through initialize.
 */
package t3.utils.settings.groups;

import java.beans.PropertyChangeSupport;
import java.util.Set;
import java.util.function.Function;

import t3.utils.LicenseManager;
import t3.utils.FeatureSwitches;
import t3.utils.gui.common.ViewKind;
import t3.utils.settings.AppPreferences;
import t3.utils.settings.groups.observable.ObservableSettings;

public class UserSettings implements ObservableSettings {

    public static final String KEY_HAS_FINISHED_ONBOARDING = "hasFinishedOnboarding";
    public static final String KEY_SAVE_APPLICATION_STATE = "saveApplicationState";
    public static final String KEY_ACCEPTED_EULA_VERSIONS = "acceptedEulaVersions";
    static final String SETTINGS_NAME = "userSettings";

    private static final Object LOCK = new Object();
    private static volatile UserSettings instance;
    private final SettingsSection store;

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    private UserSettings() {
        this.store = new SettingsSection(SETTINGS_NAME);
    }

    /**
     * This package-private constructor binds to an explicit backend; initialize uses it to replace
     * the shared instance.
     */
    UserSettings(SettingsBackend source) {
        this.store = new SettingsSection(source, SETTINGS_NAME);
    }

    public static UserSettings getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new UserSettings();
                }
            }
        }
        return instance;
    }

    public static void initialize(SettingsBackend source) {
        synchronized (LOCK) {
            instance = new UserSettings(source);
        }
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return this.changes;
    }

    public boolean hasFinishedOnboarding() {
        return this.store.getOrCreate(KEY_HAS_FINISHED_ONBOARDING, Boolean.class,
                (Function<AppPreferences, Boolean>) AppPreferences::hasFinishedOnboarding);
    }

    public void setHasFinishedOnboarding(boolean hasFinishedOnboarding) {
        boolean oldValue = hasFinishedOnboarding();
        this.store.put(KEY_HAS_FINISHED_ONBOARDING, hasFinishedOnboarding);
        notifyChange(KEY_HAS_FINISHED_ONBOARDING, oldValue, hasFinishedOnboarding);
    }

    /**
     * Returns the boxed Boolean so that an absent choice can stay null, which
     * shouldSaveApplicationState treats as "use the default".
     */
    public Boolean getSaveApplicationState() {
        return this.store.getOrCreate(KEY_SAVE_APPLICATION_STATE, Boolean.class,
                (Function<AppPreferences, Boolean>) AppPreferences::getSaveApplicationState);
    }

    public void setSaveApplicationState(Boolean saveApplicationState) {
        Boolean oldValue = getSaveApplicationState();
        this.store.put(KEY_SAVE_APPLICATION_STATE, saveApplicationState);
        notifyChange(KEY_SAVE_APPLICATION_STATE, oldValue, saveApplicationState);
    }

    public boolean shouldSaveApplicationState() {
        // Both conditions must hold: the SESSION_RESTORE feature must be licensed, and then the
        // stored choice decides, or the AppPreferences default if it is null. For example,
        // licensed with stored false gives false; licensed with null and a default of true gives
        // true; unlicensed always gives false.
        return LicenseManager.hasFeature(FeatureSwitches.SESSION_RESTORE) && (getSaveApplicationState() != null ? getSaveApplicationState() : AppPreferences.getInstance().isSaveApplicationStateDefault());
    }

    /**
     * This is a raw Set; hasAcceptedEula looks up ViewKind keys in it.
     */
    public Set getAcceptedEulaVersions() {
        return (Set) this.store.getOrCreate(KEY_ACCEPTED_EULA_VERSIONS, Set.class,
                (Function<AppPreferences, Set>) AppPreferences::getAcceptedEulaVersions);
    }

    public void setAcceptedEulaVersions(Set acceptedEulaVersions) {
        Set oldValue = getAcceptedEulaVersions();
        this.store.put(KEY_ACCEPTED_EULA_VERSIONS, acceptedEulaVersions);
        notifyChange(KEY_ACCEPTED_EULA_VERSIONS, oldValue, acceptedEulaVersions);
    }

    public boolean hasAcceptedEula(ViewKind viewKind) {
        return getAcceptedEulaVersions().contains(viewKind.getKey());
    }

    /**
     * Adds this view kind's key to the current set and saves it through the setter, so listeners
     * are notified. Adding a key that is already accepted leaves the set's contents unchanged,
     * since a Set ignores duplicates.
     */
    public void acceptEula(ViewKind viewKind) {
        Set acceptedEulaVersions = getAcceptedEulaVersions();
        acceptedEulaVersions.add(viewKind.getKey());
        setAcceptedEulaVersions(acceptedEulaVersions);
    }
}
