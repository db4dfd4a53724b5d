package t3.dataman.gui.tabs;

/**
 * The tabs a query can be shown in as code.
 */
public enum QueryTab {
    INTELLI_SHELL("IntelliShell");

    /**
     * The display name of the tab, kept apart from the constant's name.
     */
    private final String tabName;

    QueryTab(String tabName) {
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }
}
