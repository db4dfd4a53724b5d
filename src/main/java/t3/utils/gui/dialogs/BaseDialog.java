/*
 * Builds the dialog's usual area and buttons, names its OK and Cancel buttons for accessibility,
 * and only then calls the subclass's initValues, when every control exists.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.accessibility.AccessibilityUtil;

/**
 * JFace dialog that fills its fields through initValues once all of its controls exist.
 */
public abstract class BaseDialog extends Dialog {
    protected BaseDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        // Index 0 maps to the OK button; any other index maps to Cancel.
        AccessibilityUtil.addDialogButtonNames(i -> getButton((Integer) i == 0 ? IDialogConstants.OK_ID : IDialogConstants.CANCEL_ID));
        initValues();
        return contents;
    }

    protected abstract void initValues();
}
