/*
 * Selection handler that asks ImportOptionsTab to show its actions whenever its control is
 * selected; the event details are ignored.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowActionSelectionListener extends SelectionAdapter {
    final ImportOptionsTab tab;
    ShowActionSelectionListener (final ImportOptionsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        tab.showActions();
    }
}
