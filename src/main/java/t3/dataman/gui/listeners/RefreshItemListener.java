package t3.dataman.gui.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Refresh tool item of a collection tab: reads the documents again.
 */
class RefreshItemListener extends SelectionAdapter {

    final RefreshToolBar toolBar;

    RefreshItemListener(RefreshToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Refreshes through the tool bar's owner rather than the tool bar, so the owner's own
        // refresh steps run too.
        toolBar.owner.refresh();
    }
}
