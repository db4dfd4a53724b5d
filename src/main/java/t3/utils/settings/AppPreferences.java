/*
 * Keeps the program's legacy preferences as one insertion-ordered map from key string to value,
 * filled with defaults by the constructor and then overlaid with what the preferences zip holds.
 * getInstance builds the shared instance once and loads it before publishing it. load merges the
 * zip's map through loadFromMap and then hands any old version entries to LegacyVersionMigrator.
 * The accessors for stored values read and write through value and set, which lock the instance,
 * and cast each stored object to the type its default has. As a ToolProvider it also finds
 * executables by searching the PATH.
 */
package t3.utils.settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import t3.common.licensing.proxy.LicenseManagerProxy;
import t3.tooling.ToolProvider;
import t3.utils.AppPaths;
import t3.utils.ad.options.IdFormat;
import t3.utils.ad.options.UuidRepresentation;
import t3.utils.connman.aihelper.AiModel;
import t3.utils.connman.aihelper.AzureAiSettings;
import t3.utils.connman.aihelper.OpenAiSettings;
import t3.utils.connman.aihelper.TemperatureLevel;
import t3.utils.connman.version.ReleaseVersion;
import t3.utils.gui.common.styles.colors.definitions.ColorDefinitions;
import t3.utils.net.ProxyConfig;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.settings.migration.LegacyVersionMigrator;
import t3.utils.shell.ShellHandle;
import t3.utils.shell.ShellVersionChoice;
import t3.utils.tools.ToolHandle;
import t3.utils.tools.ToolsVersionChoice;

/**
 * The legacy preferences: one map of named values, kept as XML in a zip in the data folder
 * (SettingsZip). The settings groups take a key's first value from here and then keep their own
 * copy in properties.json.
 */
public class AppPreferences implements ToolProvider {

    /**
     * Resolved through AppPaths in both getInstance and save, so loading and saving use the same
     * file.
     */
    static final String FILE_NAME = "preferences.zip";

    /**
     * These strings are the stored keys and are package-private so classes such as PreferenceKeys
     * can name them; renaming one means a saved value under the old key is still added by
     * loadFromMap but never read, and the getter returns the default.
     */
    static final String SCHEMA_SCAN_ORDER = "schemaScanOrder";
    static final String DOCUMENT_ID_DEFAULT_TYPE = "documentIdDefaultType";
    static final String MAX_QUERY_HISTORY_SIZE = "maxQueryHistorySize";
    static final String AUTO_RUN_DEFAULT_COLLECTION_QUERY = "autoRunDefaultCollectionQuery";
    static final String SAVE_APPLICATION_STATE = "saveApplicationState";
    static final String SAVE_APPLICATION_STATE_DEFAULT = "saveApplicationStateDefault";
    static final String UUID_REPRESENTATION = "uuidRepresentation";
    static final String DISMISSED_BANNERS = "dismissedBanners";
    static final String VACUUM_COUNTER = "vacuumCounter";
    static final String PURGE_HISTORY_BY_SIZE_LIMIT = "purgeHistoryBySizeLimitEnabled";
    static final String PURGE_HISTORY_BY_DATE_LIMIT = "purgeHistoryByDateLimitEnabled";
    static final String HISTORY_SIZE_LIMIT = "historySizeLimit";
    static final String HISTORY_DATE_LIMIT = "historyDateLimit";
    static final String HAS_FINISHED_ONBOARDING = "hasFinishedOnboarding";
    static final String ACCEPTED_EULA_VERSIONS = "acceptedEulaVersions";
    static final String EDITOR_FONT_HEIGHT = "editorFontHeight";
    static final String EDITOR_FONT_NAME = "editorFontName";
    static final String EDITOR_FONT_STYLE = "editorFontStyle";
    static final String EDITOR_TAB_WIDTH = "editorTabWidth";
    static final String WORD_WRAP_STATES = "wordWrapStates";
    static final String AUTO_COMPLETE_BRACKET_PAIRS = "autoCompleteBracketPairs";
    static final String SHOW_TYPE_ICONS_TREE_VIEW = "showTypeIconsTreeView";
    static final String SHOW_TYPE_COLORS_TREE_VIEW = "showTypeColorsTreeView";
    static final String NUM_CHILDREN_TREE_VIEW = "numChildrenTreeView";
    static final String SHOW_FUNCTIONS_IN_CONNECTION_TREE = "showFunctionsInConnectionTree";
    static final String SHOW_USERS_IN_CONNECTION_TREE = "showUsersInConnectionTree";
    static final String SHOW_ROLES_IN_CONNECTION_TREE = "showRolesInConnectionTree";
    static final String RETAIN_PREVIOUS_RESULT_TABS = "retainPreviousResultTabs";
    static final String AUTO_ACTIVATION_STATUS = "autoActivationStatus";
    static final String SHOW_RAW_SHELL_OUTPUT = "showRawShellOutput";
    static final String RAW_SHELL_OUTPUT_LIMIT = "rawShellOutputLimit";
    static final String PIN_RESULT_TABS_BY_DEFAULT = "pinResultTabsByDefault";
    static final String ENABLE_QUERY_ASSIST_BY_DEFAULT = "enableQueryAssistByDefault";
    static final String SHOULD_LIMIT_INTELLISHELL_RESULT_TABS = "shouldLimitIntelliShellResultTabs";
    static final String MAX_NUM_OF_INTELLISHELL_OUTPUT_TABS = "maxNumOfIntelliShellOutputTabs";
    static final String AUTO_RUN_DEFAULT_INTELLISHELL_QUERY = "autoRunDefaultIntelliShellQuery";
    static final String TOAST_DURATION = "toastDuration";
    static final String CHECK_FOR_UPDATES = "checkForUpdates";
    static final String SEND_ANONYMOUS_TELEMETRY_DATA = "sendAnonymousTelemetryData";
    static final String PROXY_ENABLED = "proxyEnabled";
    static final String USE_DIFFERENT_PROXY_FOR_LICENSE_MANAGER = "useDifferentProxyConfigForLicenseManager";
    static final String PROXY_PROTOCOL = "proxyProtocol";
    static final String PROXY_HOST = "proxyHost";
    static final String PROXY_PORT = "proxyPort";
    static final String PROXY_CONFIG_FOR_LICENSE_MANAGER = "proxyConfigForLicenseManager";
    static final String EDITOR_COLOR_DEFINITIONS = "editorColorDefinitions";
    static final String TREE_VIEW_COLOR_DEFINITIONS = "treeViewColorDefinitions";
    static final String SHELL_VERSION = "shellVersion";
    static final String TOOLS_VERSION = "toolsVersion";
    static final String GLOBAL_SSH_ENABLED = "globalSshEnabled";
    static final String GLOBAL_SSH_SETTING = "globalSshSetting";
    static final String MAX_POOL_SIZE = "maxPoolSize";
    static final String AI_HELPER_ENABLED = "aiHelperEnabled";
    static final String AI_HELPER_MODEL = "aiHelperModel";
    static final String AI_HELPER_TEMPERATURE = "aiHelperTemperature";
    static final String OPEN_AI_SETTINGS = "openAiSettings";
    static final String AZURE_AI_SETTINGS = "azureAiSettings";
    static final String AUTO_SCAN_ENABLED = "autoScanEnabled";

    /** AppPreferences keys whose change matters to the AI Helper (see AiHelperUtils). */
    private static final List<String> AI_RELEVANT_KEYS = List.of(AI_HELPER_ENABLED, AI_HELPER_TEMPERATURE,
            AUTO_SCAN_ENABLED, PROXY_ENABLED, PROXY_PROTOCOL, PROXY_HOST, PROXY_PORT);

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees the fully
     * loaded object.
     */
    private static volatile AppPreferences instance;

    /** Entries of older versions that LegacyVersionMigrator turns into the shell and tools versions. */
    private static final List<String> LEGACY_VERSION_KEYS = List.of("bundledShellVersion", "bundledToolsVersion",
            "bundledToolsVersionV2");

    /**
     * The constructor gives every key a default, so getters that unbox to boolean, int or long
     * find a value unless a loaded map puts null or another type there; the LinkedHashMap keeps
     * the constructor's order for toMap.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Created lazily by getWindowStateStore and kept for the life of this instance.
     */
    private WindowStateStore windowStateStore;

    /** A fresh set of defaults; getInstance gives the loaded, shared one. */
    public AppPreferences() {
        values.put(SCHEMA_SCAN_ORDER, EntryOrder.LAST_ENTRIES);
        values.put(DOCUMENT_ID_DEFAULT_TYPE, IdFormat.OBJECT_ID);
        values.put(MAX_QUERY_HISTORY_SIZE, 200);
        values.put(AUTO_RUN_DEFAULT_COLLECTION_QUERY, true);
        // Null means the user has not chosen yet; getSaveApplicationState returns it boxed so it
        // is never unboxed, and SAVE_APPLICATION_STATE_DEFAULT holds a separate true.
        values.put(SAVE_APPLICATION_STATE, null);
        values.put(SAVE_APPLICATION_STATE_DEFAULT, true);
        values.put(UUID_REPRESENTATION, UuidRepresentation.JUUID);
        // These containers are mutable. getDismissedBanners, getWordWrapStates and
        // getAcceptedEulaVersions return these same objects, so a caller that changes them changes
        // the stored preference.
        values.put(DISMISSED_BANNERS, new HashMap<>());
        values.put(VACUUM_COUNTER, 0);
        values.put(PURGE_HISTORY_BY_SIZE_LIMIT, false);
        values.put(PURGE_HISTORY_BY_DATE_LIMIT, false);
        values.put(HISTORY_SIZE_LIMIT, "1 GB");
        values.put(HISTORY_DATE_LIMIT, "6 MONTH");
        values.put(HAS_FINISHED_ONBOARDING, false);
        values.put(ACCEPTED_EULA_VERSIONS, new HashSet<>());
        values.put(EDITOR_FONT_HEIGHT, 10);
        values.put(EDITOR_FONT_NAME, "Monospace");
        values.put(EDITOR_FONT_STYLE, 0);
        values.put(EDITOR_TAB_WIDTH, 4);
        values.put(WORD_WRAP_STATES, new HashMap<>());
        values.put(AUTO_COMPLETE_BRACKET_PAIRS, true);
        values.put(SHOW_TYPE_ICONS_TREE_VIEW, true);
        values.put(SHOW_TYPE_COLORS_TREE_VIEW, true);
        values.put(NUM_CHILDREN_TREE_VIEW, 50);
        values.put(SHOW_FUNCTIONS_IN_CONNECTION_TREE, true);
        values.put(SHOW_USERS_IN_CONNECTION_TREE, true);
        values.put(SHOW_ROLES_IN_CONNECTION_TREE, true);
        values.put(RETAIN_PREVIOUS_RESULT_TABS, false);
        values.put(AUTO_ACTIVATION_STATUS, true);
        values.put(SHOW_RAW_SHELL_OUTPUT, false);
        values.put(RAW_SHELL_OUTPUT_LIMIT, 1000);
        values.put(PIN_RESULT_TABS_BY_DEFAULT, false);
        values.put(ENABLE_QUERY_ASSIST_BY_DEFAULT, true);
        values.put(SHOULD_LIMIT_INTELLISHELL_RESULT_TABS, true);
        values.put(MAX_NUM_OF_INTELLISHELL_OUTPUT_TABS, 10);
        values.put(AUTO_RUN_DEFAULT_INTELLISHELL_QUERY, true);
        // Must be a Long literal: a plain 5000 would be stored as an Integer, and the (Long) cast
        // in getToastDuration would throw ClassCastException.
        values.put(TOAST_DURATION, 5000L);
        values.put(CHECK_FOR_UPDATES, true);
        values.put(SEND_ANONYMOUS_TELEMETRY_DATA, false);
        values.put(PROXY_ENABLED, false);
        values.put(USE_DIFFERENT_PROXY_FOR_LICENSE_MANAGER, false);
        values.put(PROXY_PROTOCOL, ProxyProtocol.HTTP);
        values.put(PROXY_HOST, "");
        values.put(PROXY_PORT, 8080);
        // Structured settings are stored in map form through toMap, and their getters rebuild them
        // with the matching fromMap.
        values.put(PROXY_CONFIG_FOR_LICENSE_MANAGER, new LicenseManagerProxy().toMap());
        values.put(EDITOR_COLOR_DEFINITIONS, new ColorDefinitions(true, List.of(
                new ColorDefinitions.Item("Keyword", new RGB(127, 0, 85)),
                new ColorDefinitions.Item("String", new RGB(42, 0, 255)),
                new ColorDefinitions.Item("Number", new RGB(0, 128, 128)),
                new ColorDefinitions.Item("Comment", new RGB(63, 127, 95)))).toMap());
        values.put(TREE_VIEW_COLOR_DEFINITIONS, new ColorDefinitions(true, List.of()).toMap());
        values.put(SHELL_VERSION, ShellVersionChoice.DEFAULT);
        values.put(TOOLS_VERSION, ToolsVersionChoice.DEFAULT);
        values.put(GLOBAL_SSH_ENABLED, false);
        values.put(GLOBAL_SSH_SETTING, "");
        values.put(MAX_POOL_SIZE, 100);
        values.put(AI_HELPER_ENABLED, false);
        values.put(AI_HELPER_MODEL, AiModel.OPENAI);
        values.put(AI_HELPER_TEMPERATURE, TemperatureLevel.getDefault());
        values.put(OPEN_AI_SETTINGS, new OpenAiSettings().toMap());
        values.put(AZURE_AI_SETTINGS, new AzureAiSettings().toMap());
        values.put(AUTO_SCAN_ENABLED, true);
    }

    /** The shared preferences, loaded from the data folder on first use. */
    public static AppPreferences getInstance() {
        // Double-checked locking: once set up, the outer check skips the lock, and the inner check
        // stops two threads that both saw null from each loading a copy.
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    AppPreferences preferences = new AppPreferences();
                    preferences.load(AppPaths.resolve(FILE_NAME));
                    // Assigned only after load returns, so no caller gets bare defaults before the
                    // zip has been merged.
                    instance = preferences;
                }
            }
        }
        return instance;
    }

    /**
     * Reads the zip (a missing file keeps the defaults); a zip that cannot be read is logged and
     * the defaults stay.
     */
    void load(Path file) {
        try {
            Map loaded = SettingsZip.readZip(file);
            // Merged before migrating, so anything the migrator sets on this instance is not then
            // overwritten by the loaded map.
            loadFromMap(loaded);
            // Legacy version entries are migrated once: they are dropped here, so the next save
            // no longer holds them.
            if (LEGACY_VERSION_KEYS.stream().anyMatch(loaded::containsKey)) {
                LegacyVersionMigrator migrator = new LegacyVersionMigrator(this);
                // The migrator is given the raw loaded map, which still holds the legacy entries
                // that loadFromMap also copied into values.
                migrator.migrateShellVersion(loaded);
                migrator.migrateToolsVersionV2(loaded);
                // load itself is not synchronized, so this removal takes the same instance lock as
                // value and set.
                synchronized (this) {
                    values.keySet().removeAll(LEGACY_VERSION_KEYS);
                }
            }
        } catch (IOException | RuntimeException e) {
            // The catch covers the whole block, so if the migrator throws, the loaded values stay
            // and the legacy keys are left in values.
            Logger.error(e, "Could not load preferences from {0}", file);
        }
    }

    /**
     * Holds the instance lock during the write, so set calls from other threads wait until the zip
     * is written.
     */
    public synchronized void save() {
        Path file = AppPaths.resolve(FILE_NAME);
        try {
            SettingsZip.writeZip(this, file);
        } catch (IOException e) {
            // The failure is only logged; the caller is not told the write failed.
            Logger.error(e, "Could not save preferences to {0}", file);
        }
    }

    /** Window sizes, positions and sash weights, kept in their own file in the data folder. */
    public synchronized WindowStateStore getWindowStateStore() {
        // Checked under the instance lock, so the store is created and loaded once even with
        // concurrent callers.
        if (windowStateStore == null) {
            windowStateStore = new WindowStateStore();
            windowStateStore.load();
        }
        return windowStateStore;
    }

    public synchronized Map toMap() {
        // Shallow copy: the outer map is new, but nested maps and sets are the same objects as the
        // stored ones.
        return new LinkedHashMap<>(values);
    }

    /** Entries of the map replace the current values; keys the map lacks keep theirs. */
    public synchronized void loadFromMap(Map map) {
        // Keys absent from the defaults are added as they come, and a null in the map overwrites
        // the default with null.
        values.putAll(map);
    }

    private synchronized Object value(String key) {
        // Returns null both for an absent key and for a key stored as null.
        return values.get(key);
    }

    private synchronized void set(String key, Object value) {
        // The type is not checked; a value whose type differs from the default's makes its getter
        // throw ClassCastException.
        values.put(key, value);
    }

    /** Whether one of the changed keys is an AppPreferences value the AI Helper depends on. */
    public static boolean hasRelevantChanges(List changed) {
        // Example: a list holding only "proxyHost" gives true; an empty list, or one with only
        // editor keys, gives false.
        return AI_RELEVANT_KEYS.stream().anyMatch(changed::contains);
    }

    // Query behaviour: the Preferences page and the settings groups call these under two names.

    public EntryOrder getSchemaScanOrder() {
        return (EntryOrder) value(SCHEMA_SCAN_ORDER);
    }

    /**
     * Alias that reads the same key as getSchemaScanOrder, the key setEntryOrder writes.
     */
    public EntryOrder getEntryOrder() {
        return getSchemaScanOrder();
    }

    public void setEntryOrder(EntryOrder entryOrder) {
        set(SCHEMA_SCAN_ORDER, entryOrder);
    }

    public IdFormat getDocumentIdDefaultType() {
        return (IdFormat) value(DOCUMENT_ID_DEFAULT_TYPE);
    }

    /**
     * Writes the key that getDocumentIdDefaultType reads, despite the different name.
     */
    public void setIdFormat(IdFormat idFormat) {
        set(DOCUMENT_ID_DEFAULT_TYPE, idFormat);
    }

    public int getMaxQueryHistorySize() {
        return (Integer) value(MAX_QUERY_HISTORY_SIZE);
    }

    /**
     * Writes the key that getMaxQueryHistorySize reads; an int is stored as an Integer, matching
     * the getter's cast.
     */
    public void setHistorySize(int historySize) {
        set(MAX_QUERY_HISTORY_SIZE, historySize);
    }

    public boolean isAutoRunDefaultCollectionQuery() {
        return (Boolean) value(AUTO_RUN_DEFAULT_COLLECTION_QUERY);
    }

    public void setAutoExecute(boolean autoExecute) {
        set(AUTO_RUN_DEFAULT_COLLECTION_QUERY, autoExecute);
    }

    /** Null while the user has made no choice. */
    public Boolean getSaveApplicationState() {
        return (Boolean) value(SAVE_APPLICATION_STATE);
    }

    /**
     * Passing null returns the preference to the no-choice state.
     */
    public void setSessionRestore(Boolean sessionRestore) {
        set(SAVE_APPLICATION_STATE, sessionRestore);
    }

    public boolean isSaveApplicationStateDefault() {
        return (Boolean) value(SAVE_APPLICATION_STATE_DEFAULT);
    }

    /** Banner key to the version it was dismissed at. */
    public Map<Object, ReleaseVersion> getDismissedBanners() {
        return (Map<Object, ReleaseVersion>) value(DISMISSED_BANNERS);
    }

    public UuidRepresentation getUuidRepresentation() {
        return (UuidRepresentation) value(UUID_REPRESENTATION);
    }

    public void setUuidRepresentation(UuidRepresentation uuidRepresentation) {
        set(UUID_REPRESENTATION, uuidRepresentation);
    }

    // Maintenance

    public int getVacuumCounter() {
        return (Integer) value(VACUUM_COUNTER);
    }

    public void setVacuumCounter(int vacuumCounter) {
        set(VACUUM_COUNTER, vacuumCounter);
    }

    public boolean isPurgeHistoryBySizeLimitEnabled() {
        return (Boolean) value(PURGE_HISTORY_BY_SIZE_LIMIT);
    }

    public boolean isPurgeHistoryByDateLimitEnabled() {
        return (Boolean) value(PURGE_HISTORY_BY_DATE_LIMIT);
    }

    /** Text such as "1 GB", read by SizeLimit.of. */
    public String getHistorySizeLimit() {
        return (String) value(HISTORY_SIZE_LIMIT);
    }

    /** Text such as "6 MONTH", read by DateLimit.of. */
    public String getHistoryDateLimit() {
        return (String) value(HISTORY_DATE_LIMIT);
    }

    // User state

    public boolean hasFinishedOnboarding() {
        return (Boolean) value(HAS_FINISHED_ONBOARDING);
    }

    public Set getAcceptedEulaVersions() {
        return (Set) value(ACCEPTED_EULA_VERSIONS);
    }

    // Editor

    public int getEditorFontHeight() {
        return (Integer) value(EDITOR_FONT_HEIGHT);
    }

    public String getEditorFontName() {
        return (String) value(EDITOR_FONT_NAME);
    }

    public int getEditorFontStyle() {
        return (Integer) value(EDITOR_FONT_STYLE);
    }

    public int getEditorTabWidth() {
        return (Integer) value(EDITOR_TAB_WIDTH);
    }

    public Map getWordWrapStates() {
        return (Map) value(WORD_WRAP_STATES);
    }

    public ColorDefinitions getEditorColorDefinitions() {
        // Rebuilt from the stored map on every call; the stored value stays in map form.
        return ColorDefinitions.fromMap((Map) value(EDITOR_COLOR_DEFINITIONS));
    }

    public boolean isAutoCompleteBracketPairs() {
        return (Boolean) value(AUTO_COMPLETE_BRACKET_PAIRS);
    }

    // Tree view

    public boolean isShowTypeIconsTreeView() {
        return (Boolean) value(SHOW_TYPE_ICONS_TREE_VIEW);
    }

    public boolean isShowTypeColorsTreeView() {
        return (Boolean) value(SHOW_TYPE_COLORS_TREE_VIEW);
    }

    public ColorDefinitions getTreeViewColorDefinitions() {
        return ColorDefinitions.fromMap((Map) value(TREE_VIEW_COLOR_DEFINITIONS));
    }

    public int getNumChildrenTreeView() {
        return (Integer) value(NUM_CHILDREN_TREE_VIEW);
    }

    public boolean isShowFunctionsInConnectionTree() {
        return (Boolean) value(SHOW_FUNCTIONS_IN_CONNECTION_TREE);
    }

    public boolean isShowUsersInConnectionTree() {
        return (Boolean) value(SHOW_USERS_IN_CONNECTION_TREE);
    }

    public boolean isShowRolesInConnectionTree() {
        return (Boolean) value(SHOW_ROLES_IN_CONNECTION_TREE);
    }

    // IntelliShell

    public IntelliShellPreferences getIntelliShellSettings() {
        // Each call makes a new inner object, but its getters read the outer map at call time, so
        // they always see current values.
        return new IntelliShellPreferences();
    }

    public boolean isShouldLimitIntelliShellResultTabs() {
        return (Boolean) value(SHOULD_LIMIT_INTELLISHELL_RESULT_TABS);
    }

    public int getMaxNumOfIntelliShellOutputTabs() {
        return (Integer) value(MAX_NUM_OF_INTELLISHELL_OUTPUT_TABS);
    }

    public Boolean getAutoRunDefaultIntelliShellQuery() {
        return (Boolean) value(AUTO_RUN_DEFAULT_INTELLISHELL_QUERY);
    }

    /** The IntelliShell values of these preferences, as the IntelliShell settings group reads them. */
    public class IntelliShellPreferences {
        public boolean isRetainPreviousResultTabs() {
            // Goes through the outer instance's value method, so it takes the same lock as the
            // top-level getters.
            return (Boolean) value(RETAIN_PREVIOUS_RESULT_TABS);
        }

        public boolean isAutoActivationStatus() {
            return (Boolean) value(AUTO_ACTIVATION_STATUS);
        }

        public boolean isShowRawShellOutput() {
            return (Boolean) value(SHOW_RAW_SHELL_OUTPUT);
        }

        public int getRawShellOutputLimit() {
            return (Integer) value(RAW_SHELL_OUTPUT_LIMIT);
        }

        public boolean isPinResultTabsByDefault() {
            return (Boolean) value(PIN_RESULT_TABS_BY_DEFAULT);
        }

        public boolean isEnableQueryAssistByDefault() {
            return (Boolean) value(ENABLE_QUERY_ASSIST_BY_DEFAULT);
        }
    }

    // Notifications and online

    public Long getToastDuration() {
        // Boxed, so a null stored value is returned rather than unboxed.
        return (Long) value(TOAST_DURATION);
    }

    public boolean isCheckForUpdates() {
        return (Boolean) value(CHECK_FOR_UPDATES);
    }

    public boolean isSendAnonymousTelemetryData() {
        return (Boolean) value(SEND_ANONYMOUS_TELEMETRY_DATA);
    }

    // Proxy

    public boolean isProxyEnabled() {
        return (Boolean) value(PROXY_ENABLED);
    }

    public ProxyConfig getProxyConfig() {
        // Built anew from three separate keys on each call; with the defaults it gives HTTP, an
        // empty host and port 8080.
        return new ProxyConfig((ProxyProtocol) value(PROXY_PROTOCOL), (String) value(PROXY_HOST),
                (Integer) value(PROXY_PORT));
    }

    public LicenseManagerProxy getProxyConfigForLicenseManager() {
        return LicenseManagerProxy.fromMap((Map) value(PROXY_CONFIG_FOR_LICENSE_MANAGER));
    }

    public boolean isUseDifferentProxyConfigForLicenseManager() {
        return (Boolean) value(USE_DIFFERENT_PROXY_FOR_LICENSE_MANAGER);
    }

    // AI Helper

    public boolean isAiHelperEnabled() {
        return (Boolean) value(AI_HELPER_ENABLED);
    }

    public AiModel getAiHelperModel() {
        return (AiModel) value(AI_HELPER_MODEL);
    }

    public TemperatureLevel getAiHelperTemperature() {
        return (TemperatureLevel) value(AI_HELPER_TEMPERATURE);
    }

    public OpenAiSettings getOpenAiSettings() {
        return OpenAiSettings.fromMap((Map) value(OPEN_AI_SETTINGS));
    }

    public AzureAiSettings getAzureAiSettings() {
        return AzureAiSettings.fromMap((Map) value(AZURE_AI_SETTINGS));
    }

    public boolean isAutoScanEnabled() {
        return (Boolean) value(AUTO_SCAN_ENABLED);
    }

    // Shell and tools versions

    public ShellVersionChoice getShellVersion() {
        return (ShellVersionChoice) value(SHELL_VERSION);
    }

    public void setShellVersion(ShellVersionChoice shellVersion) {
        set(SHELL_VERSION, shellVersion);
    }

    public void setToolsVersion(ToolsVersionChoice toolsVersion) {
        set(TOOLS_VERSION, toolsVersion);
    }

    /** A legacy tools entry that is absent or empty. */
    public boolean isToolsVersionMissing(String value) {
        // Example: null, "" and "   " all count as missing; "x" does not.
        return value == null || value.isBlank();
    }

    public ShellVersionChoice getDefaultShellChoice() {
        // Alias of getShellVersion that reads the same key.
        return getShellVersion();
    }

    public ToolsVersionChoice getDefaultToolsChoice() {
        return (ToolsVersionChoice) value(TOOLS_VERSION);
    }

    // Defaults a connection follows while it uses the global settings

    /** The mongosh (or mongo) found on the PATH, null when there is none. */
    public ShellHandle getDefaultShellProvider() {
        // mongosh is tried first; mongo is searched for only when no PATH directory holds an
        // executable mongosh.
        Path shell = findOnPath("mongosh");
        if (shell == null) {
            shell = findOnPath("mongo");
        }
        return shell == null ? null : new ShellHandle(shell);
    }

    public boolean isGlobalSshEnabled() {
        return (Boolean) value(GLOBAL_SSH_ENABLED);
    }

    public String getGlobalSshSetting() {
        return (String) value(GLOBAL_SSH_SETTING);
    }

    public int getEffectiveMaxPoolSize() {
        // Returned as stored, with no further calculation; the default is 100.
        return (Integer) value(MAX_POOL_SIZE);
    }

    @Override
    public ToolHandle findTool(String toolName) {
        Path path = findOnPath(toolName);
        // Null when no PATH directory holds an executable with exactly this name.
        return path == null ? null : new ToolHandle(toolName, path);
    }

    private static Path findOnPath(String name) {
        String pathVar = System.getenv("PATH");
        // An unset PATH gives null, the same as finding nothing.
        if (pathVar == null) {
            return null;
        }
        // Directories are tried in PATH order, and the first executable match wins. Example:
        // "/usr/bin::/opt/bin" splits into "/usr/bin", "" and "/opt/bin".
        for (String dir : pathVar.split(File.pathSeparator)) {
            // Paths.get("", name) would be just the relative name, which Files.isExecutable would
            // check against the working directory, so empty entries are skipped.
            if (dir.isEmpty()) {
                continue;
            }
            Path candidate = Paths.get(dir, name);
            // Files.isExecutable is also false for a missing file, so a directory without the tool
            // just moves the search on.
            if (Files.isExecutable(candidate)) {
                return candidate;
            }
        }
        return null;
    }
}
