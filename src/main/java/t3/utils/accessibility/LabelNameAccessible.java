/*
 * Gives a label a fixed accessible name for queries about the label itself; child queries leave
 * the result unchanged.
 */
package t3.utils.accessibility;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

/**
 * Helper AccessibleAdapter to supply a fixed accessibility name for a Label.
 */
class LabelNameAccessible extends AccessibleAdapter {
    final Label control;
    final String name;

    LabelNameAccessible(Label control, String name) {
        this.control = control;
        this.name = name;
    }

    public void getName(AccessibleEvent e) {
        if (e.childID == ACC.CHILDID_SELF) {
            Logger.warn("getName() called for control " + control + " and name " + name);
            e.result = name;
        }
    }
}
