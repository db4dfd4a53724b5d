package t3.utils.widgets.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.ChevronTabFolder;

/**
 * The main window's editor area: a tab folder whose tabs each show a panel created with this
 * folder as its parent.
 */
public class TabHost extends ChevronTabFolder {

    /**
     * PanelTabs in the order added; a tab leaves this list when its item is disposed.
     */
    private final List<PanelTab> tabs = new ArrayList<>();

    public TabHost(Composite parent) {
        super(parent);
    }

    /** Shows the panel in a new tab and selects it. */
    public PanelTab addTab(String name, AiHelperPanel panel) {
        PanelTab tab = new PanelTab(this, name, panel);
        tabs.add(tab);
        // Closing a tab disposes its item; the tab is then dropped and its panel disposed too,
        // unless the panel is gone already.
        tab.getItem().addDisposeListener(e -> {
            tabs.remove(tab);
            if (!panel.isDisposed()) {
                panel.dispose();
            }
        });
        // A new tab is always selected.
        tab.setSelected(true);
        return tab;
    }

    /** Selects the tab showing the panel. */
    public void select(AiHelperPanel panel) {
        // Every tab showing the panel is selected in turn, so the last one wins.
        for (PanelTab tab : tabs) {
            if (tab.getPanel() == panel) {
                tab.setSelected(true);
            }
        }
    }

    public PanelTab[] getTabs() {
        // A copy: changing the array leaves the list of tabs untouched.
        return tabs.toArray(new PanelTab[0]);
    }

    /** The selected tab, or null when none is. */
    public TabContext getTabContext() {
        // getSelection is null when nothing is selected, and null matches no tab.
        CTabItem selected = getSelection();
        for (PanelTab tab : tabs) {
            if (tab.getItem() == selected) {
                return new TabContext(tab);
            }
        }
        return null;
    }
}
