package t3.utils.widgets.tabs;

/**
 * The tab a tab action applies to: the selected tab of a TabHost.
 */
public class TabContext {

    /**
     * Fixed at construction and never replaced.
     */
    private final PanelTab tab;

    public TabContext(PanelTab tab) {
        this.tab = tab;
    }

    public PanelTab getTab() {
        return tab;
    }
}
