/*
 * A MessageDialog2 with the information icon and no accessible name, showing the text with an OK
 * button.
 */
package t3.utils.gui.a;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialog.MessageDialog2;
import t3.utils.gui.dialog.MessageIcon;

/** Information message box with an OK button. */
public class InfoDialog extends MessageDialog2 {
    public InfoDialog(Shell parentShell, String title, String text) {
        super(parentShell, title, text, options().withIcon(MessageIcon.INFORMATION));
    }
}
