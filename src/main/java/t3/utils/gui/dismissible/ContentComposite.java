/*
 * SWT Composite subtype holding the dialog's icon, title and message.
 */
package t3.utils.gui.dismissible;

import org.eclipse.swt.widgets.Composite;

public class ContentComposite extends Composite {

    ContentComposite(Composite parent, int style) {
        super(parent, style);
    }

}
