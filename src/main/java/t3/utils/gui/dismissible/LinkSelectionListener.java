/*
 * Opens the target of a clicked link in a notification message: when the selection event carries
 * text, Program.launch hands it to the system's associated program, and an event without text is
 * ignored.
 */
package t3.utils.gui.dismissible;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LinkSelectionListener extends SelectionAdapter {

    final NotificationDialog dialog;

    LinkSelectionListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (null != e.text)
            Program.launch(e.text);
    }
}
