package t3.utils.gui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A message box with an OK button whose icon and name come from its Options. The name is the
 * shell's accessible name, by which UI automation finds the dialog when the automation flag is on.
 */
public class MessageDialog2 extends MessageDialog {
    private final Options options;

    public MessageDialog2(Shell parentShell, String title, String message, Options options) {
        // Default button index 0 is the only button, OK; no title image.
        super(parentShell, title, null, message, options.icon.kind, 0, IDialogConstants.OK_LABEL);
        this.options = options;
    }

    public static Options options() {
        return new Options();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Without a name the shell gets no accessible name, so automation cannot find it by name.
        if (options.name != null) {
            t3.utils.accessibility.AccessibilityUtil.addAccessibilityName(shell, options.name);
        }
    }

    public static final class Options {
        /**
         * NONE by default, so options() alone gives a dialog without icon.
         */
        private MessageIcon icon = MessageIcon.NONE;
        private String name;

        public Options withIcon(MessageIcon icon) {
            this.icon = icon;
            return this;
        }

        public Options withName(String name) {
            this.name = name;
            return this;
        }
    }
}
