/*
 * Stores the toast display duration and the opt-in flag for optional push notifications in one
 * named settings section. Unlike the observable groups, it keeps no listeners, so its setters
 * write without announcing the change. Its constructors are public, and a shared instance is built
 * lazily by getInstance or replaced by initialize.
 */
package t3.utils.settings.groups;

import java.util.function.Function;

import t3.utils.settings.AppPreferences;

public class NotificationSettings {

    static final String KEY_TOAST_NOTIFICATIONS_DURATION = "toastNotificationsDuration";
    static final String KEY_ALLOW_OPTIONAL_PUSH_NOTIFICATIONS = "allowOptionalPushNotifications";
    static final String SETTINGS_NAME = "notificationsSettings";

    /**
     * This lock guards both the lazy creation and the replacement of instance.
     */
    private static final Object LOCK = new Object();

    private final SettingsSection store;


    public NotificationSettings() {
        this.store = new SettingsSection(SETTINGS_NAME);
    }

    public NotificationSettings(SettingsBackend source) {
        this.store = new SettingsSection(source, SETTINGS_NAME);
    }

    /**
     * The field is volatile so that the unsynchronised read in getInstance sees a fully
     * constructed object.
     */
    private static volatile NotificationSettings instance;

    public static NotificationSettings getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new NotificationSettings();
                }
            }
        }
        return instance;
    }

    public static void initialize(SettingsBackend source) {
        synchronized (LOCK) {
            instance = new NotificationSettings(source);
        }
    }

    public long getToastDuration() {
        // The Long from getOrCreate is unboxed to long on return.
        return this.store.getOrCreate(KEY_TOAST_NOTIFICATIONS_DURATION, Long.class,
                (Function<AppPreferences, Long>) AppPreferences::getToastDuration);
    }

    public void setToastDuration(long toastNotificationDuration) {
        this.store.put(KEY_TOAST_NOTIFICATIONS_DURATION, toastNotificationDuration);
    }

    public boolean isAllowOptionalPushNotifications() {
        // There is no fallback here, so an absent or null entry means optional push notifications
        // are not allowed.
        Boolean value = this.store.get(KEY_ALLOW_OPTIONAL_PUSH_NOTIFICATIONS, Boolean.class);
        return null != value && value;
    }

    public void setAllowOptionalPushNotifications(boolean allow) {
        this.store.put(KEY_ALLOW_OPTIONAL_PUSH_NOTIFICATIONS, allow);
    }
}
