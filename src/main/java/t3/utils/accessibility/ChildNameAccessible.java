/*
 * Names the indexed children of a control: a child ID within the current count is turned into a
 * key by keyFunction, and the name stored for that key becomes the result.
 */
package t3.utils.accessibility;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

/**
 * AccessibleAdapter implementation to assign names to children of a control.
 */
class ChildNameAccessible extends AccessibleAdapter {
    final Control control;
    final Supplier countSupplier;
    final Function keyFunction;
    final Map namesByKey;

    ChildNameAccessible(Control control, Supplier countSupplier, Function keyFunction, Map namesByKey) {
        this.control = control;
        this.countSupplier = countSupplier;
        this.keyFunction = keyFunction;
        this.namesByKey = namesByKey;
    }

    public void getName(AccessibleEvent e) {
        int childId = e.childID;

        Logger.warn("getName() for children called with control " + control);
        Logger.warn("ChildID: " + childId);

        // CHILDID_SELF is -1, so the control itself is never named here, and an ID equal to the
        // count, such as 3 of 3, is ignored. The supplier must return an Integer.
        if (childId >= 0 && childId < ((Integer) countSupplier.get()).intValue()) {
            Object key = keyFunction.apply(childId);
            String name;
            if (key != null && namesByKey.containsKey(key)) {
                name = (String) namesByKey.get(key);
                e.result = name;
                Logger.warn("Found accessibility name '" + name + "' for key '" + key + "'");
            }
            else {
                Logger.warn("No accessibility name found for childId " + childId + " with key '" + key + "'");
            }
        }
    }
}
