/*
 * Persists IntelliShell preferences, such as result-tab handling, raw shell output, query assist
 * and auto-activation, under the "intellishellSettings" JSON section. Each getter delegates to
 * SettingsSection.getOrCreate: a stored value is deserialized, while an absent key is seeded from
 * AppPreferences, written back and returned. Setters overwrite their key and fire no change
 * notification. A double-checked singleton uses the default file backend until install binds a new
 * instance to a supplied backend.
 */
package t3.utils.settings.groups;

import java.util.function.Function;

import t3.utils.settings.AppPreferences;

/**
 * Settings group responsible for IntelliShell
 */
public class IntelliShellSettings {
    /**
     * These strings are the JSON keys of saved values; changing one leaves earlier saved values
     * unread, and the getter then reseeds the key from AppPreferences.
     */
    static final String KEY_AUTO_ACTIVATION_STATUS = "autoActivationStatus";
    static final String KEY_SHOW_RAW_SHELL_OUTPUT = "showRawShellOutput";
    static final String KEY_PIN_RESULT_TABS_BY_DEFAULT = "pinResultTabsByDefault";
    static final String KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT = "enableQueryAssistByDefault";
    /** JSON section name under which all IntelliShell entries are stored. */
    static final String INTELLISHELL_SECTION = "intellishellSettings";
    static final String KEY_RETAIN_PREVIOUS_RESULT_TABS = "retainPreviousResultTabs";
    static final String KEY_RAW_SHELL_OUTPUT_LIMIT = "rawShellOutputLimit";
    static final String KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS = "shouldLimitIntelliShellResultTabs";
    static final String KEY_MAX_NUM_OF_INTELLISHELL_RESULT_TABS = "maxNumOfIntelliShellOutputTabs";
    static final String KEY_AUTO_RUN_DEFAULT_INTELLISHELL_QUERY = "autoRunDefaultIntelliShellQuery";
    private static final Object LOCK = new Object();
    private final SettingsSection settings;
    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully constructed
     * instance.
     */
    private static volatile IntelliShellSettings instance;

    /**
     * The constructors are public, so extra instances can exist beside the singleton; since no
     * values are cached in the object, instances over the same backend and section read and write
     * the same stored keys.
     */
    public IntelliShellSettings() {
        this.settings = new SettingsSection(INTELLISHELL_SECTION);
    }

    public IntelliShellSettings(SettingsBackend backend) {
        this.settings = new SettingsSection(backend, INTELLISHELL_SECTION);
    }

    public static IntelliShellSettings getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if(instance == null) {
                    instance = new IntelliShellSettings();
                }
            }
        }

        return instance;
    }

    /**
     * Replace the singleton instance with one bound to the supplied backend.
     */
    public static void install(SettingsBackend backend) {
        // Shares the lock with getInstance so a racing first call cannot replace the installed
        // instance; callers holding the previous instance keep its backend.
        synchronized (LOCK) {
            instance = new IntelliShellSettings(backend);
        }
    }

    public boolean isRetainPreviousResultTabs() {
        // The defaults for the first six keys come from the nested IntelliShell settings object of
        // AppPreferences; the tab-limit, tab-count and auto-run defaults come from AppPreferences
        // directly.
        return settings.getOrCreate(KEY_RETAIN_PREVIOUS_RESULT_TABS, Boolean.class, (Function<AppPreferences, Boolean>) preferences -> preferences.getIntelliShellSettings().isRetainPreviousResultTabs());
    }

    public void setRetainPreviousResultTabs(boolean retainPreviousResultTabs) {
        settings.put(KEY_RETAIN_PREVIOUS_RESULT_TABS, retainPreviousResultTabs);
    }

    public boolean isAutoActivationStatus() {
        return settings.getOrCreate(KEY_AUTO_ACTIVATION_STATUS, Boolean.class, (Function<AppPreferences, Boolean>) preferences -> preferences.getIntelliShellSettings().isAutoActivationStatus());
    }

    public void setAutoActivationStatus(boolean autoActivationStatus) {
        settings.put(KEY_AUTO_ACTIVATION_STATUS, autoActivationStatus);
    }

    public boolean isShowRawShellOutput() {
        return settings.getOrCreate(KEY_SHOW_RAW_SHELL_OUTPUT, Boolean.class, (Function<AppPreferences, Boolean>) preferences -> preferences.getIntelliShellSettings().isShowRawShellOutput());
    }

    public void setShowRawShellOutput(boolean showRawShellOutput) {
        settings.put(KEY_SHOW_RAW_SHELL_OUTPUT, showRawShellOutput);
    }

    public int getRawShellOutputLimit() {
        return settings.getOrCreate(KEY_RAW_SHELL_OUTPUT_LIMIT, Integer.class, (Function<AppPreferences, Integer>) preferences -> preferences.getIntelliShellSettings().getRawShellOutputLimit());
    }

    public void setRawShellOutputLimit(int rawShellOutputLimit) {
        // No range check is made here, so zero or negative limits are stored as given.
        settings.put(KEY_RAW_SHELL_OUTPUT_LIMIT, rawShellOutputLimit);
    }

    public boolean isPinResultTabsByDefault() {
        return settings.getOrCreate(KEY_PIN_RESULT_TABS_BY_DEFAULT, Boolean.class, (Function<AppPreferences, Boolean>) preferences -> preferences.getIntelliShellSettings().isPinResultTabsByDefault());
    }

    public void setPinResultTabsByDefault(boolean pinResultTabsByDefault) {
        settings.put(KEY_PIN_RESULT_TABS_BY_DEFAULT, pinResultTabsByDefault);
    }

    public boolean isEnableQueryAssistByDefault() {
        return settings.getOrCreate(KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT, Boolean.class, (Function<AppPreferences, Boolean>) preferences -> preferences.getIntelliShellSettings().isEnableQueryAssistByDefault());
    }

    public void setEnableQueryAssistByDefault(boolean enableQueryAssistByDefault) {
        settings.put(KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT, enableQueryAssistByDefault);
    }

    public boolean isShouldLimitIntelliShellResultTabs() {
        return settings.getOrCreate(KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS, Boolean.class, (Function<AppPreferences, Boolean>) AppPreferences::isShouldLimitIntelliShellResultTabs);
    }

    public void setShouldLimitIntelliShellResultTabs(boolean shouldLimitIntelliShellResultTabs) {
        // Stored independently of the tab count; the count key keeps its value while limiting is
        // switched off.
        settings.put(KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS, shouldLimitIntelliShellResultTabs);
    }

    public int getMaxNumOfIntelliShellOutputTabs() {
        return settings.getOrCreate(KEY_MAX_NUM_OF_INTELLISHELL_RESULT_TABS, Integer.class, (Function<AppPreferences, Integer>) AppPreferences::getMaxNumOfIntelliShellOutputTabs);
    }

    public void setMaxNumOfIntelliShellOutputTabs(int maxNumOfIntelliShellOutputTabs) {
        settings.put(KEY_MAX_NUM_OF_INTELLISHELL_RESULT_TABS, maxNumOfIntelliShellOutputTabs);
    }

    /**
     * Returns the boxed Boolean, so a stored JSON null comes back as null rather than as the
     * preference default.
     */
    public Boolean getAutoRunDefaultIntelliShellQuery() {
        return settings.getOrCreate(KEY_AUTO_RUN_DEFAULT_INTELLISHELL_QUERY, Boolean.class, (Function<AppPreferences, Boolean>) AppPreferences::getAutoRunDefaultIntelliShellQuery);
    }

    /**
     * A null argument is stored as JSON null; the key then counts as present, so later reads
     * return null instead of reseeding from AppPreferences.
     */
    public void setAutoRunDefaultIntelliShellQuery(Boolean autoRunDefaultIntelliShellQuery) {
        settings.put(KEY_AUTO_RUN_DEFAULT_INTELLISHELL_QUERY, autoRunDefaultIntelliShellQuery);
    }
}
