/*
 * Toggles plain-text display of the panel's AWS secret key field each time the tool item is
 * selected, and relabels the tooltip to name the next action.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Shows or hides the AWS secret access key in plain text.
 */
class AwsSecretRevealListener extends SelectionAdapter {

    private final AuthenticationPanel panel;
    private final ToolItem toolItem;

    AwsSecretRevealListener(AuthenticationPanel panel, ToolItem toolItem) {
        this.panel = panel;
        this.toolItem = toolItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // An echo char of 0 means the text is visible; any other value means it is masked.
        boolean hidden = panel.awsSecretKeyTextField.getEchoChar() != 0;
        // Masking again uses the panel's own echoChar rather than a fixed character.
        panel.awsSecretKeyTextField.setEchoChar(hidden ? (char) 0 : panel.echoChar);
        // The tooltip names what the next click does: Hide after revealing, Show after masking.
        toolItem.setToolTipText(hidden ? "Hide" : "Show");
    }
}
