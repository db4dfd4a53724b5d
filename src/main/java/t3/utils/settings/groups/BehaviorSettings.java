/*
 * Reads and writes general behavior preferences as keys in the "behaviorSettings" JSON section
 * through a SettingsSection. Most getters go through getOrCreate, so the first read of an absent
 * key copies the value from AppPreferences into the section, persists it and returns it; later
 * reads come from the backend. The destructive-command warning is the exception: it is read with
 * plain get and is never seeded. A lazily created singleton uses the default file backend unless
 * install has bound a new instance to another backend.
 */
package t3.utils.settings.groups;

import java.util.function.Function;

import t3.utils.settings.AppPreferences;
import t3.utils.settings.EntryOrder;
import t3.utils.ad.options.IdFormat;

public class BehaviorSettings {
    static final String KEY_DOCUMENT_ID_DEFAULT_TYPE = "documentIdDefaultType";
    static final String KEY_MAX_QUERY_HISTORY_SIZE = "maxQueryHistorySize";
    static final String KEY_SCHEMA_SCAN_ORDER = "schemaScanOrder";
    static final String KEY_AUTO_RUN_DEFAULT_COLLECTION_QUERY = "autoRunDefaultCollectionQuery";
    static final String BEHAVIOR_SECTION = "behaviorSettings";
    static final String KEY_ENABLE_DESTRUCTIVE_COMMAND_WARNING = "enableDestructiveCommandWarning";

    private static final Object LOCK = new Object();
    private final SettingsSection settings;
    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile BehaviorSettings instance;

    public BehaviorSettings() {
        this.settings = new SettingsSection(BEHAVIOR_SECTION);
    }

    public BehaviorSettings(SettingsBackend backend) {
        this.settings = new SettingsSection(backend, BEHAVIOR_SECTION);
    }

    public static BehaviorSettings getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if(instance == null) {
                    instance = new BehaviorSettings();
                }
            }
        }

        return instance;
    }

    /**
     * Replace the singleton instance with one bound to the supplied backend.
     */
    public static void install(SettingsBackend backend) {
        // Holding the same lock as getInstance means a racing first call cannot replace the
        // installed instance afterward; references obtained earlier still point at the old
        // instance and its backend.
        synchronized (LOCK) {
            instance = new BehaviorSettings(backend);
        }
    }

    public boolean isAutoRunDefaultCollectionQuery() {
        return settings.getOrCreate(KEY_AUTO_RUN_DEFAULT_COLLECTION_QUERY, Boolean.class, (Function<AppPreferences, Boolean>) AppPreferences::isAutoRunDefaultCollectionQuery);
    }

    /**
     * Setters in this group write straight through and fire no change event, so interested code
     * has to read the value again.
     */
    public void setAutoRunDefaultCollectionQuery(boolean autoRunDefaultCollectionQuery) {
        settings.put(KEY_AUTO_RUN_DEFAULT_COLLECTION_QUERY, autoRunDefaultCollectionQuery);
    }

    public EntryOrder getSchemaScanOrder() {
        return settings.getOrCreate(KEY_SCHEMA_SCAN_ORDER, EntryOrder.class, (Function<AppPreferences, EntryOrder>) AppPreferences::getSchemaScanOrder);
    }

    public void setSchemaScanOrder(EntryOrder schemaScanOrder) {
        settings.put(KEY_SCHEMA_SCAN_ORDER, schemaScanOrder);
    }

    public IdFormat getDocumentIdDefaultType() {
        return settings.getOrCreate(KEY_DOCUMENT_ID_DEFAULT_TYPE, IdFormat.class, (Function<AppPreferences, IdFormat>) AppPreferences::getDocumentIdDefaultType);
    }

    public void setDocumentIdDefaultType(IdFormat documentIdDefaultType) {
        settings.put(KEY_DOCUMENT_ID_DEFAULT_TYPE, documentIdDefaultType);
    }

    public int getMaxQueryHistorySize() {
        return settings.getOrCreate(KEY_MAX_QUERY_HISTORY_SIZE, Integer.class, (Function<AppPreferences, Integer>) AppPreferences::getMaxQueryHistorySize);
    }

    public void setMaxQueryHistorySize(int maxQueryHistorySize) {
        settings.put(KEY_MAX_QUERY_HISTORY_SIZE, maxQueryHistorySize);
    }

    public boolean isEnableDestructiveCommandWarning() {
        // Uses get rather than getOrCreate, so an absent key yields null and nothing is written to
        // the section; null counts as false.
        Boolean enableWarning = settings.get(KEY_ENABLE_DESTRUCTIVE_COMMAND_WARNING, Boolean.class);
        return (null != enableWarning && enableWarning);
    }

    public void setEnableDestructiveCommandWarning(boolean enableDestructiveCommandWarning) {
        settings.put(KEY_ENABLE_DESTRUCTIVE_COMMAND_WARNING, enableDestructiveCommandWarning);
    }
}
