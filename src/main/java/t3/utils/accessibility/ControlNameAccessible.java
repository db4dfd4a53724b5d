/*
 * Reports a fixed accessible name for the control itself and leaves queries about its children
 * untouched, logging each query.
 */
package t3.utils.accessibility;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

class ControlNameAccessible extends AccessibleAdapter {
    final Control control;
    final String name;

    ControlNameAccessible(Control control, String name) {
        this.control = control;
        this.name = name;
    }

    public void getName(AccessibleEvent e) {
        Logger.warn("getName() called with control " + control + " and name " + name);
        Logger.warn("ChildID: " + e.childID);
        if (e.childID == ACC.CHILDID_SELF) {
            e.result = name;
        }
    }
}
