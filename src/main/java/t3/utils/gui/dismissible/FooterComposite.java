/*
 * SWT Composite subtype holding the dialog's notification switcher footer.
 */
package t3.utils.gui.dismissible;

import org.eclipse.swt.widgets.Composite;

public class FooterComposite extends Composite {

    FooterComposite(Composite parent, int style) {
        super(parent, style);
    }

}
