/*
 * Selection handler that passes every click on its control to ImportOptionsTab.cancel, without
 * looking at the event.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelSelectionListener extends SelectionAdapter {
    final ImportOptionsTab tab;
    CancelSelectionListener (final ImportOptionsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        tab.cancel();
    }
}
