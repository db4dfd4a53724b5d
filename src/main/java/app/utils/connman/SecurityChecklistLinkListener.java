/*
 * Opens a fixed page with the platform's default program when a link or button is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the MongoDB Security Checklist in the browser.
 */
class SecurityChecklistLinkListener extends SelectionAdapter {

    /**
     * Package-private and static, so other classes in the package can use the same address.
     */
    static final String SECURITY_CHECKLIST_URL = "https://www.mongodb.com/docs/manual/administration/security-checklist/";

    private final AuthenticationPanel panel;

    SecurityChecklistLinkListener(AuthenticationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The launch goes through the operating system's handler for the address, so no browser is
        // chosen here.
        org.eclipse.swt.program.Program.launch(SECURITY_CHECKLIST_URL);
    }
}
