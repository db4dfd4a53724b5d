/*
 * SWT Composite subtype holding the dialog's action and dismiss labels.
 */
package t3.utils.gui.dismissible;

import org.eclipse.swt.widgets.Composite;

public class ActionBarComposite extends Composite {

    ActionBarComposite(Composite parent, int style) {
        super(parent, style);
    }

}
