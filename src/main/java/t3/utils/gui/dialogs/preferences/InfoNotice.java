package t3.utils.gui.dialogs.preferences;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A notice line (icon and wrapped text) on a Preferences page. It is built when the page
 * registers it, under any of the three names the pages use, and gives its text and control for the
 * page search.
 */
public class InfoNotice {
    private final Composite parent;
    private final String text;
    private final MessageType type;
    private Composite control;

    public InfoNotice(Composite parent, String text, MessageType type) {
        // Nothing is built until show is called.
        this.parent = parent;
        this.text = text;
        this.type = type;
    }

    public Pair<String, Control> show() {
        // Built once; later calls under any of the three names return the same control.
        if (control == null) {
            control = new Composite(parent, SWT.NONE);
            control.setLayout(new GridLayout(2, false));
            control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            Label icon = new Label(control, SWT.NONE);
            // System images belong to the display and are not disposed here.
            icon.setImage(parent.getDisplay().getSystemImage(type.getIcon()));
            icon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
            Label label = new Label(control, SWT.WRAP);
            label.setText(text);
            GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
            // A wrapping label needs a width hint, or it asks for one long line.
            data.widthHint = 400;
            label.setLayoutData(data);
        }
        return new Pair<>(text, control);
    }

    public Pair<String, Control> getTextAndControl() {
        return show();
    }

    public Pair<String, Control> createContent() {
        return show();
    }
}
