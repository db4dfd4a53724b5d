package t3.utils.swt;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/** Read-only text that shows a JFace StyledString with its styles. */
public class StyledOutput extends StyledText {
    public StyledOutput(Composite parent, int style) {
        // Read-only is always added, whatever style the caller passes.
        super(parent, style | SWT.READ_ONLY);
    }

    public void setStyledText(StyledString text) {
        // The text is set first, since SWT rejects style ranges that reach past the current text.
        setText(text.getString());
        setStyleRanges(text.getStyleRanges());
    }
}
