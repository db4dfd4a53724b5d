/*
 * Stores editor font, tab width, bracket auto-completion, color and per-editor word-wrap settings
 * in the "editorTextFormattingSettings" JSON section and tells listeners about each change.
 * Getters read through SettingsSection.getOrCreate, which seeds an absent key from AppPreferences
 * and persists it. Every setter reads the old value first, writes the new one, then calls
 * firePropertyChange with the key, old and new values, so listeners registered on getChangeSupport
 * hear of a change only after it is stored. Word-wrap flags live together in one map keyed by
 * editor name, and color definitions are stored in their map form.
 */
package t3.utils.settings.groups;

import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import t3.utils.gui.common.styles.colors.definitions.ColorDefinitions;
import t3.utils.settings.AppPreferences;
import t3.utils.settings.groups.observable.ObservableSettings;

public class EditorTextFormattingSettings implements ObservableSettings {
    public static final String KEY_EDITOR_FONT_HEIGHT = "editorFontHeight";
    public static final String KEY_EDITOR_FONT_NAME = "editorFontName";
    public static final String KEY_EDITOR_FONT_STYLE = "editorFontStyle";
    public static final String KEY_EDITOR_TAB_WIDTH = "editorTabWidth";
    public static final String KEY_WORD_WRAP_STATE = "wordWrapState";
    static final String KEY_WORD_WRAP_STATES = "wordWrapStates";
    public static final String KEY_EDITOR_COLOR_DEFINITIONS = "editorColorDefinitions";
    public static final String KEY_AUTO_COMPLETE_BRACKET_PAIRS = "autoCompleteBracketPairs";
    /** JSON section name under which all editor formatting entries are stored. */
    static final String EDITOR_SECTION = "editorTextFormattingSettings";
    private static final Object LOCK = new Object();
    private static volatile EditorTextFormattingSettings instance;
    /**
     * Each instance owns its own listener list; listeners added before install replaces the
     * singleton stay on the old instance and hear none of the new instance's changes.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final SettingsSection settings;

    /**
     * Both constructors are private, so instances come only from getInstance and install.
     */
    private EditorTextFormattingSettings() {
        this.settings = new SettingsSection(EDITOR_SECTION);
    }

    private EditorTextFormattingSettings(SettingsBackend backend) {
        this.settings = new SettingsSection(backend, EDITOR_SECTION);
    }

    public static EditorTextFormattingSettings getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if(instance == null) {
                    instance = new EditorTextFormattingSettings();
                }
            }
        }

        return instance;
    }

    /**
     * Replace the singleton instance with one bound to the supplied backend.
     */
    public static void install(SettingsBackend backend) {
        // Takes the same lock as getInstance, so a racing first call cannot overwrite the
        // installed instance afterward.
        synchronized (LOCK) {
            instance = new EditorTextFormattingSettings(backend);
        }
    }

    @Override
    public PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    public int getEditorFontHeight() {
        return settings.getOrCreate(KEY_EDITOR_FONT_HEIGHT, Integer.class, (Function<AppPreferences, Integer>) AppPreferences::getEditorFontHeight);
    }

    public void setEditorFontHeight(int editorFontHeight) {
        // The old value must be read before put; reading it afterward would report the new value
        // as the old one. If the key was absent, this read itself seeds and persists the
        // preference default.
        int old = getEditorFontHeight();
        settings.put(KEY_EDITOR_FONT_HEIGHT, editorFontHeight);
        firePropertyChange(KEY_EDITOR_FONT_HEIGHT, old, editorFontHeight);
    }

    public String getEditorFontName() {
        return settings.getOrCreate(KEY_EDITOR_FONT_NAME, String.class, (Function<AppPreferences, String>) AppPreferences::getEditorFontName);
    }

    public void setEditorFontName(String fontName) {
        String old = getEditorFontName();
        settings.put(KEY_EDITOR_FONT_NAME, fontName);
        firePropertyChange(KEY_EDITOR_FONT_NAME, old, fontName);
    }

    public int getEditorFontStyle() {
        return settings.getOrCreate(KEY_EDITOR_FONT_STYLE, Integer.class, (Function<AppPreferences, Integer>) AppPreferences::getEditorFontStyle);
    }

    public void setEditorFontStyle(int editorFontStyle) {
        int old = getEditorFontStyle();
        settings.put(KEY_EDITOR_FONT_STYLE, editorFontStyle);
        firePropertyChange(KEY_EDITOR_FONT_STYLE, old, editorFontStyle);
    }

    public int getEditorTabWidth() {
        return settings.getOrCreate(KEY_EDITOR_TAB_WIDTH, Integer.class, (Function<AppPreferences, Integer>) AppPreferences::getEditorTabWidth);
    }

    public void setEditorTabWidth(int editorTabWidth) {
        int old = getEditorTabWidth();
        settings.put(KEY_EDITOR_TAB_WIDTH, editorTabWidth);
        firePropertyChange(KEY_EDITOR_TAB_WIDTH, old, editorTabWidth);
    }

    public boolean isWordWrap(String editorName) {
        Map wordWrapStateMap = getWordWrapStates();
        // An editor with no entry in the map reads as unwrapped (false).
        return (boolean) wordWrapStateMap.getOrDefault(editorName, false);
    }

    public void setWordWrap(String editorName, boolean wordWrapState) {
        boolean old = isWordWrap(editorName);
        Map wordWrapStateMap = getWordWrapStates();
        // Builds the updated map from a copy of the stored one, so other editors' entries carry
        // over; for example {"query": true} with ("shell", false) becomes {"query": true, "shell":
        // false}.
        Map updatedWordWrapStateMap = new HashMap(wordWrapStateMap);
        updatedWordWrapStateMap.put(editorName, wordWrapState);
        // This call fires a wordWrapStates event carrying the whole old and new maps; the next
        // line then fires a second, per-editor wordWrapState event carrying only the two flags.
        setWordWrapStates(updatedWordWrapStateMap);
        firePropertyChange(KEY_WORD_WRAP_STATE, old, wordWrapState);
    }

    /**
     * Each call deserializes the map again from the section, so a caller gets its own map object.
     */
    Map getWordWrapStates() {
        return settings.getOrCreate(KEY_WORD_WRAP_STATES, Map.class, (Function<AppPreferences, Map>) AppPreferences::getWordWrapStates);
    }

    void setWordWrapStates(Map wordWrapStates) {
        Map old = getWordWrapStates();
        settings.put(KEY_WORD_WRAP_STATES, wordWrapStates);
        firePropertyChange(KEY_WORD_WRAP_STATES, old, wordWrapStates);
    }

    public ColorDefinitions getEditorColorDefinitions() {
        // Colors are stored as the map from toMap and rebuilt with fromMap on every read; the
        // default is the preference object's color definitions converted to a map.
        return ColorDefinitions.fromMap(settings.getOrCreate(KEY_EDITOR_COLOR_DEFINITIONS, Map.class, (Function<AppPreferences, Map>) preferences -> preferences.getEditorColorDefinitions().toMap()));
    }

    public void setEditorColorDefinitions(ColorDefinitions editorColorDefinitions) {
        ColorDefinitions old = getEditorColorDefinitions();
        settings.put(KEY_EDITOR_COLOR_DEFINITIONS, editorColorDefinitions.toMap());
        // The event carries maps rather than ColorDefinitions objects, matching the stored form.
        firePropertyChange(KEY_EDITOR_COLOR_DEFINITIONS, old.toMap(), editorColorDefinitions.toMap());
    }

    public boolean isAutoCompleteBracketPairs() {
        return settings.getOrCreate(KEY_AUTO_COMPLETE_BRACKET_PAIRS, Boolean.class, (Function<AppPreferences, Boolean>) AppPreferences::isAutoCompleteBracketPairs);
    }

    public void setAutoCompleteBracketPairs(boolean autoCompleteBracketPairs) {
        // If the key was absent, this read seeds and persists the default before the new value
        // overwrites it.
        Boolean old = isAutoCompleteBracketPairs();
        settings.put(KEY_AUTO_COMPLETE_BRACKET_PAIRS, autoCompleteBracketPairs);
        firePropertyChange(KEY_AUTO_COMPLETE_BRACKET_PAIRS, old, autoCompleteBracketPairs);
    }
}
