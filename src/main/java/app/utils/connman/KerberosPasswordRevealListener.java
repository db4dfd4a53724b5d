/*
 * Toggles one password field on the authentication panel between masked and plain text, and keeps
 * the tool item's tooltip in step.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Shows or hides the Kerberos password in plain text.
 */
class KerberosPasswordRevealListener extends SelectionAdapter {

    private final AuthenticationPanel panel;
    private final ToolItem toolItem;

    KerberosPasswordRevealListener(AuthenticationPanel panel, ToolItem toolItem) {
        this.panel = panel;
        this.toolItem = toolItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // An echo character of 0 means the text is shown as typed.
        boolean hidden = panel.kerberosPasswordTextField.getEchoChar() != 0;
        // Masking again restores the panel's own echo character rather than a fixed one.
        panel.kerberosPasswordTextField.setEchoChar(hidden ? (char) 0 : panel.echoChar);
        // The tooltip names the action the next click will take.
        toolItem.setToolTipText(hidden ? "Hide" : "Show");
    }
}
