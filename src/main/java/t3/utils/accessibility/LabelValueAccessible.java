/*
 * Reports a label's current text as its accessible value, read again on each query about the label
 * itself, so text changes after setup are reflected.
 */
package t3.utils.accessibility;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

/**
 * Helper AccessibleControlListener to set the value of a Label
 */
class LabelValueAccessible extends AccessibleControlAdapter {
    final Label control;

    LabelValueAccessible(final Label control) {
        this.control = control;
    }

    public void getValue(final AccessibleControlEvent e) {
        if (e.childID == ACC.CHILDID_SELF) {
            String value = control.getText();
            Logger.warn("getValue() called for control " + control + " and text " + value);
            e.result = value;
        }
    }
}
