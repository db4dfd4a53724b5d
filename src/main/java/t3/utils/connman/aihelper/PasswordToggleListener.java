/*
 * Switches a password Text between masked and plain display each time its tool-bar button is
 * pressed. Both echo characters come from the owning ApiKeyPanel, so the mask matches the
 * platform.
 */
package t3.utils.connman.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.images.ImageName;

class PasswordToggleListener extends SelectionAdapter {
    final Text textField;
    final ToolItem toggleButton;
    final ApiKeyPanel owner;

    PasswordToggleListener(ApiKeyPanel owner, Text textField, ToolItem toggleButton) {
        this.owner = owner;
        this.textField = textField;
        this.toggleButton = toggleButton;
    }

    // Toggles the visibility of the text field content
    @Override
    public void widgetSelected(SelectionEvent evt) {
        if (textField.getEchoChar() == owner.noEchoChar) {
            textField.setEchoChar(owner.maskChar);
            toggleButton.setImage(ImageLoader.getImage(ImageName.ShowPassword));
        } else {
            textField.setEchoChar(owner.noEchoChar);
            toggleButton.setImage(ImageLoader.getImage(ImageName.HidePassword));
        }
    }
}
