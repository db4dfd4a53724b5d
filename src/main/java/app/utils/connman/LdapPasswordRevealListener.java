/*
 * Toggles the panel's LDAP password field between masked and plain text, and updates the tool
 * item's tooltip to match.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Shows or hides the LDAP password in plain text.
 */
class LdapPasswordRevealListener extends SelectionAdapter {

    private final AuthenticationPanel panel;
    private final ToolItem toolItem;

    LdapPasswordRevealListener(AuthenticationPanel panel, ToolItem toolItem) {
        this.panel = panel;
        this.toolItem = toolItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A non-zero echo character means the password is currently masked.
        boolean hidden = panel.ldapPasswordTextField.getEchoChar() != 0;
        // Unmasking sets 0, and masking puts back the panel's echo character.
        panel.ldapPasswordTextField.setEchoChar(hidden ? (char) 0 : panel.echoChar);
        toolItem.setToolTipText(hidden ? "Hide" : "Show");
    }
}
