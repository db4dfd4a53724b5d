/*
 * Forwards each widget selection to an ActionHandler, then has the same handler refresh its state.
 */
package t3.dataman.gui.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {

    ActionSelectionListener(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.actionHandler.handleSelection(event);
        // This runs after handling, so the refreshed state reflects the action just taken.
        this.actionHandler.refreshState();
    }

    final ActionHandler actionHandler;
}
