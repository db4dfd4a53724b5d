/*
 * Prefixes tree item names with a tag for the class of the item's data: the child ID is treated as
 * a native handle, the item is found by AccessibilityUtil.findTreeItemByHandle, and its data class
 * is looked up in the map.
 */
package t3.utils.accessibility;

import java.util.Map;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Tree;
import org.pmw.tinylog.Logger;

class TreeChildrenNameAccessible extends AccessibleAdapter {
    final Tree control;
    final Map keyValueMap;

    TreeChildrenNameAccessible(Tree control, Map keyValueMap) {
        this.control = control;
        this.keyValueMap = keyValueMap;
    }

    public void getName(AccessibleEvent e) {
        int childId = e.childID;

        Logger.warn("getName() for children called with control " + control + " e:" + e);

        var item = AccessibilityUtil.findTreeItemByHandle(control, childId);
        if (item != null) {
            var keyObj = item.getData();
            String name = null;
            if (keyObj != null) {
                name = (String) keyValueMap.get(keyObj.getClass());
            }
            Logger.warn("getName() for child with native handle " + childId + ": " + item + ", dataString: " + name);
            String prefix = name != null ? name + "_" : "";
            // The tag goes before the name already in the event, so an item holding a Database
            // named admin reads Database_admin. An unmapped class or null data leaves the name as
            // is, and a null result becomes the text null.
            e.result = prefix + e.result;
        }
        else {
            Logger.warn("getName() called with unknown native handle: " + childId);
        }
    }
}
