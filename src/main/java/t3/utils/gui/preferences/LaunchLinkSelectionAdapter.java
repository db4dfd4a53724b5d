/*
 * Opens the help page from Links.HELP_LINK with the desktop's default program whenever the
 * attached widget reports a selection. The event's details are ignored.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Links;

class LaunchLinkSelectionAdapter extends SelectionAdapter {
    final AccountLicensePage page;

    LaunchLinkSelectionAdapter(AccountLicensePage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(Links.HELP_LINK.getUrl());
    }
}
