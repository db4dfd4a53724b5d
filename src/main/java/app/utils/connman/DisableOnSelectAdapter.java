package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that disables the manager's Connect button on every selection.
 */
class DisableOnSelectAdapter extends SelectionAdapter {
    DisableOnSelectAdapter(ConnectionManager connManager) {
        this.connManager = connManager;
    }

    final ConnectionManager connManager;

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Disables the control without re-enabling it; this listener never turns it back on.
        connManager.connectButton.setEnabled(false);
    }
}
