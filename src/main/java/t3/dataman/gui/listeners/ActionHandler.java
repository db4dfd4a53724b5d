package t3.dataman.gui.listeners;

import org.eclipse.swt.events.SelectionEvent;

/**
 * A control's action: what a selection does, then bringing the controls up to date.
 */
interface ActionHandler {

    void handleSelection(SelectionEvent event);

    /**
     * Called after handleSelection, so controls show what the selection changed.
     */
    void refreshState();
}
