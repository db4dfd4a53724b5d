/*
 * Copies the drop checkbox state into ImportOptionsTab.dropTargets on each selection and only then
 * notifies listeners, so they read the updated flag.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlagSelectionListener extends SelectionAdapter {
    final ImportOptionsTab tab;
    FlagSelectionListener (final ImportOptionsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        tab.dropTargets = tab.dropCheckbox.getSelection();
        tab.notifyChanged();
    }
}
