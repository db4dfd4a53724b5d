/*
 * On selection, switches the query panel's tab folder to that panel and logs an analytics event
 * naming the IntelliShell tab and the window's active context.
 */
package t3.dataman.gui.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.gui.AppWindow;
import t3.dataman.gui.tabs.QueryTab;
import t3.utils.analytics.EventDispatcher;

class IntelliShellTabListener extends SelectionAdapter {

    IntelliShellTabListener(QueryPanel queryPanel) {
        this.queryPanel = queryPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        queryPanel.tabs.select(queryPanel);
        // The logged tab name comes from the QueryTab constant, not from the clicked widget.
        EventDispatcher.INSTANCE.logOpenedQueryCodeTab(
                QueryTab.INTELLI_SHELL.getTabName(),
                AppWindow.getInstance().getActiveContext());
    }

    final QueryPanel queryPanel;

}
