/*
 * Keeps tree-view display options, including type icons and colors, color definitions, child
 * counts and which object kinds the connection tree shows, in the "treeViewSettings" JSON section,
 * and notifies listeners of each change. Getters use SettingsSection.getOrCreate, so an absent key
 * is seeded from AppPreferences and persisted on first read. Each setter captures the old value,
 * stores the new one, then calls firePropertyChange with the public key constant, which listeners
 * on getChangeSupport can match against. Access goes through a lazily created singleton that
 * install can rebind to another backend.
 */
package t3.utils.settings.groups;

import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.function.Function;

import t3.utils.gui.common.styles.colors.definitions.ColorDefinitions;
import t3.utils.settings.AppPreferences;
import t3.utils.settings.groups.observable.ObservableSettings;

public class TreeViewSettings implements ObservableSettings {
    /**
     * These strings are both the JSON keys and the property names in change events; changing one
     * leaves saved values unread and breaks listeners that compare against the old name.
     */
    public static final String KEY_SHOW_TYPE_ICONS_TREE_VIEW = "showTypeIconsTreeView";
    public static final String KEY_TREE_VIEW_COLOR_DEFINITIONS = "treeViewColorDefinitions";
    public static final String KEY_NUM_CHILDREN_TREE_VIEW = "numChildrenTreeView";
    public static final String KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE = "showFunctionsInConnectionTree";
    public static final String KEY_SHOW_USERS_IN_CONNECTION_TREE = "showUsersInConnectionTree";
    public static final String KEY_SHOW_ROLES_IN_CONNECTION_TREE = "showRolesInConnectionTree";
    public static final String KEY_SHOW_TYPE_COLORS_TREE_VIEW = "showTypeColorsTreeView";
    /** JSON section name under which the tree-view entries are stored. */
    static final String TREE_VIEW_SECTION = "treeViewSettings";

    private static final Object LOCK = new Object();
    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile TreeViewSettings instance;
    private final SettingsSection settings;

    /**
     * Each instance has its own listener list, so listeners on an instance replaced by install
     * stop hearing changes made through the new singleton.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * The no-argument constructor is private and uses the default file backend; the backend
     * constructor is package-private, so code in this package can build instances over another
     * backend without touching the singleton.
     */
    private TreeViewSettings() {
        settings = new SettingsSection(TREE_VIEW_SECTION);
    }

    TreeViewSettings(SettingsBackend backend) {
        this.settings = new SettingsSection(backend, TREE_VIEW_SECTION);
    }

    public static TreeViewSettings getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if(instance == null) {
                    instance = new TreeViewSettings();
                }
            }
        }

        return instance;
    }

    /**
     * Replace the singleton instance with one bound to the supplied backend.
     */
    public static void install(SettingsBackend backend) {
        // Uses the same lock as getInstance so a racing first call cannot overwrite this instance;
        // references obtained earlier keep the old backend and listeners.
        synchronized (LOCK) {
            instance = new TreeViewSettings(backend);
        }
    }

    @Override
    public PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    public boolean isShowTypeIconsTreeView() {
        return settings.getOrCreate(KEY_SHOW_TYPE_ICONS_TREE_VIEW, Boolean.class, (Function<AppPreferences, Boolean>) AppPreferences::isShowTypeIconsTreeView);
    }

    public void setShowTypeIconsTreeView(boolean showTypeIconsTreeView) {
        // Read before put so the event carries the previous value; on a fresh backend this read
        // also persists the preference default, which then shows up as the old value.
        boolean old = isShowTypeIconsTreeView();
        settings.put(KEY_SHOW_TYPE_ICONS_TREE_VIEW, showTypeIconsTreeView);
        firePropertyChange(KEY_SHOW_TYPE_ICONS_TREE_VIEW, old, showTypeIconsTreeView);
    }

    public ColorDefinitions getTreeViewColorDefinitions() {
        // Colors are stored as the map from toMap and rebuilt with fromMap on every read; the
        // default is the preference object's tree-view colors converted to a map.
        return ColorDefinitions.fromMap(settings.getOrCreate(KEY_TREE_VIEW_COLOR_DEFINITIONS, Map.class, (Function<AppPreferences, Map>) preferences -> preferences.getTreeViewColorDefinitions().toMap()));
    }

    public void setTreeViewColorDefinitions(ColorDefinitions treeViewColorDefinitions) {
        ColorDefinitions old = getTreeViewColorDefinitions();
        settings.put(KEY_TREE_VIEW_COLOR_DEFINITIONS, treeViewColorDefinitions.toMap());
        // Listeners receive maps from toMap, not ColorDefinitions objects.
        firePropertyChange(KEY_TREE_VIEW_COLOR_DEFINITIONS, old.toMap(), treeViewColorDefinitions.toMap());
    }

    public int getNumChildrenTreeView() {
        return settings.getOrCreate(KEY_NUM_CHILDREN_TREE_VIEW, Integer.class, (Function<AppPreferences, Integer>) AppPreferences::getNumChildrenTreeView);
    }

    /**
     * No bounds check is made, so a zero or negative count is stored and announced as given.
     */
    public void setNumChildrenTreeView(int numChildrenTreeView) {
        int old = getNumChildrenTreeView();
        settings.put(KEY_NUM_CHILDREN_TREE_VIEW, numChildrenTreeView);
        firePropertyChange(KEY_NUM_CHILDREN_TREE_VIEW, old, numChildrenTreeView);
    }

    public boolean isShowFunctionsInConnectionTree() {
        return settings.getOrCreate(KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE, Boolean.class, (Function<AppPreferences, Boolean>) AppPreferences::isShowFunctionsInConnectionTree);
    }

    public void setShowFunctionsInConnectionTree(boolean showFunctionsInConnectionTree) {
        boolean old = isShowFunctionsInConnectionTree();
        settings.put(KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE, showFunctionsInConnectionTree);
        firePropertyChange(KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE, old, showFunctionsInConnectionTree);
    }

    public boolean isShowUsersInConnectionTree() {
        return settings.getOrCreate(KEY_SHOW_USERS_IN_CONNECTION_TREE, Boolean.class, (Function<AppPreferences, Boolean>) AppPreferences::isShowUsersInConnectionTree);
    }

    public void setShowUsersInConnectionTree(boolean showUsersInConnectionTree) {
        boolean old = isShowUsersInConnectionTree();
        settings.put(KEY_SHOW_USERS_IN_CONNECTION_TREE, showUsersInConnectionTree);
        firePropertyChange(KEY_SHOW_USERS_IN_CONNECTION_TREE, old, showUsersInConnectionTree);
    }

    public boolean isShowRolesInConnectionTree() {
        return settings.getOrCreate(KEY_SHOW_ROLES_IN_CONNECTION_TREE, Boolean.class, (Function<AppPreferences, Boolean>) AppPreferences::isShowRolesInConnectionTree);
    }

    public void setShowRolesInConnectionTree(boolean showRolesInConnectionTree) {
        boolean old = isShowRolesInConnectionTree();
        settings.put(KEY_SHOW_ROLES_IN_CONNECTION_TREE, showRolesInConnectionTree);
        firePropertyChange(KEY_SHOW_ROLES_IN_CONNECTION_TREE, old, showRolesInConnectionTree);
    }

    public boolean isShowTypeColorsTreeView() {
        return settings.getOrCreate(KEY_SHOW_TYPE_COLORS_TREE_VIEW, Boolean.class, (Function<AppPreferences, Boolean>) AppPreferences::isShowTypeColorsTreeView);
    }

    public void setShowTypeColorsTreeView(boolean showTypeColorsTreeView) {
        boolean old = isShowTypeColorsTreeView();
        settings.put(KEY_SHOW_TYPE_COLORS_TREE_VIEW, showTypeColorsTreeView);
        firePropertyChange(KEY_SHOW_TYPE_COLORS_TREE_VIEW, old, showTypeColorsTreeView);
    }
}
