/*
 * Selection listener for the UUID Encoding page; on selection it passes the best-practices address
 * from Links to Program.launch.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Links;

/**
 * Opens the UUID best-practices article in the system's browser.
 */
class BlogLinkSelectionAdapter extends SelectionAdapter {
    final UuidEncodingPreferencesPage page;

    BlogLinkSelectionAdapter(UuidEncodingPreferencesPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Program.launch hands the address to the system's default handler.
        Program.launch(Links.UUID_BEST_PRACTICES_URL);
    }
}
