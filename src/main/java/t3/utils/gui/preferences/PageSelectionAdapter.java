package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Refresh list": the page checks the licence status again.
 */
class PageSelectionAdapter extends SelectionAdapter {
    final AccountLicensePage page;

    PageSelectionAdapter(AccountLicensePage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.checkLicenseStatusAsync();
    }
}
