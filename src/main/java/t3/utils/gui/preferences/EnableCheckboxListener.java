package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Unlocks the Admin Portal endpoint field while "Enable Admin Portal" is checked.
 */
class EnableCheckboxListener extends SelectionAdapter {
    final AdminPortalPage page;

    EnableCheckboxListener(AdminPortalPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The field's enabled state follows the checkbox on every toggle, so unchecking locks it
        // again.
        page.setEndpointEnabled(page.enableCheckbox.getSelection());
    }
}
