/*
 * Holds the AI helper preferences in one named settings section and reports each change to
 * property-change listeners. Most reads pass getOrCreate a fallback function of AppPreferences,
 * while the MCP flag and the Claude entry use plain get with a local default. Composite settings
 * objects are stored as maps through toMap and rebuilt with fromMap. Each setter reads the current
 * value, writes the new one, then calls notifyChange with both. A single shared instance is
 * created lazily, or replaced through initialize.
 */
package t3.utils.settings.groups;

import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import t3.utils.connman.aihelper.AiModel;
import t3.utils.connman.aihelper.TemperatureLevel;
import t3.utils.connman.aihelper.AzureAiSettings;
import t3.utils.connman.aihelper.OpenAiSettings;
import t3.utils.settings.AppPreferences;
import t3.utils.settings.groups.observable.ObservableSettings;

public class AiSettings implements ObservableSettings {
    /**
     * All keys below are grouped in the backend under this section name.
     */
    static final String SETTINGS_NAME = "aiSettings";
    public static final String KEY_AI_HELPER_ENABLED = "aiHelperEnabled";
    public static final String KEY_AI_HELPER_MONGO_MCP_ENABLED = "aiHelperMongoMcpEnabled";
    static final String KEY_AI_HELPER_MODEL = "aiHelperModel";
    static final String KEY_AI_HELPER_TEMPERATURE = "aiHelperTemperature";
    static final String KEY_OPEN_AI_SETTINGS = "openAiSettingsV2";
    public static final String KEY_CLAUDE_AI_SETTINGS = "claudeAiSettings";
    static final String KEY_AZURE_AI_SETTINGS = "azureAiSettingsV2";
    private final SettingsSection store;

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    private static final Object LOCK = new Object();
    /**
     * The field is volatile so that a thread skipping the lock in getInstance sees a fully built
     * instance.
     */
    private static volatile AiSettings instance;

    private AiSettings() {
        this.store = new SettingsSection(SETTINGS_NAME);
    }

    private AiSettings(SettingsBackend source) {
        this.store = new SettingsSection(source, SETTINGS_NAME);
    }

    /**
     * This uses double-checked locking. The unlocked check avoids synchronising once an instance
     * exists, and the second check inside the lock stops two racing threads from each building
     * one.
     */
    public static AiSettings getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AiSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any existing instance unconditionally. References taken earlier from getInstance
     * keep using the old store and its listeners.
     */
    public static void initialize(SettingsBackend source) {
        synchronized (LOCK) {
            instance = new AiSettings(source);
        }
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return this.changes;
    }

    public boolean isAiHelperEnabled() {
        // The cast types the method reference as a Function over AppPreferences, which getOrCreate
        // takes as this key's fallback source. The Boolean result is unboxed on return.
        return this.store.getOrCreate(KEY_AI_HELPER_ENABLED, Boolean.class,
                (Function<AppPreferences, Boolean>) AppPreferences::isAiHelperEnabled);
    }

    public void setAiHelperEnabled(boolean aiHelperEnabled) {
        // The old value must be read before put; read afterwards, it would already equal the new
        // value and listeners would see no difference.
        boolean oldValue =isAiHelperEnabled();
        this.store.put(KEY_AI_HELPER_ENABLED, aiHelperEnabled);
        notifyChange(KEY_AI_HELPER_ENABLED, oldValue, aiHelperEnabled);
    }

    public boolean isAiHelperMongoMcpEnabled() {
        // There is no AppPreferences fallback here, so a missing or null entry reads as false.
        Optional<Boolean> aiHelperMongoMcpEnabled = Optional.ofNullable(this.store.get(KEY_AI_HELPER_MONGO_MCP_ENABLED, Boolean.class));
        return aiHelperMongoMcpEnabled.orElse(false);
    }

    public void setAiHelperMongoMcpEnabled(boolean aiHelperMongoMcpEnabled) {
        boolean oldValue =isAiHelperMongoMcpEnabled();
        this.store.put(KEY_AI_HELPER_MONGO_MCP_ENABLED, aiHelperMongoMcpEnabled);
        notifyChange(KEY_AI_HELPER_MONGO_MCP_ENABLED, oldValue, aiHelperMongoMcpEnabled);
    }

    public AiModel getAiHelperModel() {
        return this.store.getOrCreate(KEY_AI_HELPER_MODEL, AiModel.class,
                (Function<AppPreferences, AiModel>) AppPreferences::getAiHelperModel);
    }

    public void setAiHelperModel(AiModel aiHelperModel) {
        AiModel oldValue = getAiHelperModel();
        this.store.put(KEY_AI_HELPER_MODEL, aiHelperModel);
        notifyChange(KEY_AI_HELPER_MODEL, oldValue, aiHelperModel);
    }

    public TemperatureLevel getAiHelperTemperature() {
        return this.store.getOrCreate(KEY_AI_HELPER_TEMPERATURE, TemperatureLevel.class,
                (Function<AppPreferences, TemperatureLevel>) AppPreferences::getAiHelperTemperature);
    }

    public void setAiHelperTemperature(TemperatureLevel aiHelperTemperature) {
        TemperatureLevel oldValue = getAiHelperTemperature();
        this.store.put(KEY_AI_HELPER_TEMPERATURE, aiHelperTemperature);
        notifyChange(KEY_AI_HELPER_TEMPERATURE, oldValue, aiHelperTemperature);
    }

    public OpenAiSettings getOpenAiSettings() {
        // The fallback converts the AppPreferences object into the same map form the setter
        // stores, so both sources go through fromMap.
        Map settingsMap = getSettingsMap(KEY_OPEN_AI_SETTINGS,
                (Function<AppPreferences, Map>) p -> p.getOpenAiSettings().toMap());
        // A null map yields a freshly constructed OpenAiSettings rather than null, which lets the
        // setters call toMap on the old value.
        return null == settingsMap ? new OpenAiSettings() : OpenAiSettings.fromMap(settingsMap);
    }

    public void setOpenAiSettings(OpenAiSettings openAiSettings) {
        OpenAiSettings oldValue = getOpenAiSettings();
        this.store.put(KEY_OPEN_AI_SETTINGS, openAiSettings.toMap());
        // Listeners for this key receive maps, not OpenAiSettings objects.
        notifyChange(KEY_OPEN_AI_SETTINGS, oldValue.toMap(), openAiSettings.toMap());
    }

    public AzureAiSettings getAzureAiSettings() {
        Map settingsMap = getSettingsMap(KEY_AZURE_AI_SETTINGS,
                (Function<AppPreferences, Map>) p -> p.getAzureAiSettings().toMap());
        return null == settingsMap ? new AzureAiSettings() : AzureAiSettings.fromMap(settingsMap);
    }

    /**
     * Raw Map and Function types let both map-valued keys share one lookup; callers cast their
     * lambdas to Function<AppPreferences, Map>.
     */
    private Map getSettingsMap(String key, Function fallback) {
        return this.store.getOrCreate(key, Map.class, fallback);
    }

    public void setAzureAiSettings(AzureAiSettings azureAIModelSettings) {
        AzureAiSettings oldValue = getAzureAiSettings();
        this.store.put(KEY_AZURE_AI_SETTINGS, azureAIModelSettings.toMap());
        notifyChange(KEY_AZURE_AI_SETTINGS, oldValue.toMap(), azureAIModelSettings.toMap());
    }

    /**
     * This entry reuses the OpenAiSettings type and has no AppPreferences fallback, so a missing
     * entry gives a default OpenAiSettings.
     */
    public OpenAiSettings getClaudeAiSettings() {
        Map settingsMap = this.store.get(KEY_CLAUDE_AI_SETTINGS, Map.class);
        return null == settingsMap ? new OpenAiSettings() : OpenAiSettings.fromMap(settingsMap);
    }
    public void setClaudeAiSettings(OpenAiSettings claudeAISettings) {
        OpenAiSettings oldValue = getClaudeAiSettings();
        this.store.put(KEY_CLAUDE_AI_SETTINGS, claudeAISettings.toMap());
        notifyChange(KEY_CLAUDE_AI_SETTINGS, oldValue.toMap(), claudeAISettings.toMap());
    }

}
