package t3.utils.gui.dismissible;

import org.eclipse.swt.widgets.Composite;

/**
 * SWT Composite subtype; its constructor only forwards parent and style.
 */
public class PlainComposite extends Composite {

    PlainComposite(Composite parent, int style) {
        super(parent, style);
    }

}
