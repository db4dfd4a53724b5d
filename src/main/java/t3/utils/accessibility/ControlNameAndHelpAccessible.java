/*
 * Reports a fixed accessible name and, as help, the control's tool tip. Both apply only to queries
 * about the control itself.
 */
package t3.utils.accessibility;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

class ControlNameAndHelpAccessible extends AccessibleAdapter {
    final Control control;
    final String name;

    ControlNameAndHelpAccessible(Control control, String name) {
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

    public void getHelp(AccessibleEvent e) {
        Logger.warn("getHelp() called with control " + control + " and name " + name);
        Logger.warn("ChildID: " + e.childID);
        if (e.childID == ACC.CHILDID_SELF) {
            // Read at query time, so a changed tool tip is reported; a control without one gives a
            // null result.
            e.result = control.getToolTipText();
        }
    }
}
