/*
 * Button handler that starts the import of the owning ImportPane through runImport, without
 * examining the selection event.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {
    final ImportPane tab;
    RunSelectionListener (final ImportPane tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        tab.runImport();
    }
}
