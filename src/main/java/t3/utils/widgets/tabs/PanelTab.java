/*
 * Binds one AiHelperPanel to a tab of a TabHost, handing both to FolderTab and keeping them for
 * lookup and selection.
 */
package t3.utils.widgets.tabs;

import t3.utils.widgets.FolderTab;

/**
 * A tab of a TabHost showing one panel.
 */
public class PanelTab extends FolderTab {

    private final TabHost host;
    private final AiHelperPanel panel;

    public PanelTab(TabHost host, String name, AiHelperPanel panel) {
        super(host, name, panel);
        this.host = host;
        this.panel = panel;
    }

    public AiHelperPanel getPanel() {
        return panel;
    }

    public void setSelected(boolean selected) {
        // Only true acts; setSelected(false) does nothing.
        if (selected) {
            host.setSelection(getItem());
        }
    }
}
