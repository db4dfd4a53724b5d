package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards any selection on the attached widget to the page's handleSelection.
 */
class PageSelectionAdapter extends SelectionAdapter {
    final PreferencesPage page;

    PageSelectionAdapter(PreferencesPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.handleSelection();
    }
}
