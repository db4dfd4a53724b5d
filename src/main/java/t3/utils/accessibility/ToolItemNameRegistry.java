package t3.utils.accessibility;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Registry of accessibility names for the items of a tool bar.
 * Add entries for each tool item and call populateFrom(toolBar) to register
 * the names for the children of the tool bar.
 */
public class ToolItemNameRegistry {
    /**
     * Keys are ToolItem instances; the same map is handed over by reference, so names put after
     * populateFrom still take effect.
     */
    final Map itemNames = new HashMap();

    /**
     * Creates an empty registry; call populateFrom once the tool bar exists.
     */
    public ToolItemNameRegistry() {
    }

    /**
     * Items added with putItemName after this constructor are still picked up, because the
     * registry's map is passed by reference.
     */
    public ToolItemNameRegistry(ToolBar toolBar) {
        populateFrom(toolBar);
    }

    public void populateFrom(ToolBar toolBar) {
        AccessibilityUtil.addAccessibilityNameForToolItems(toolBar, itemNames);
    }

    public void putItemName(ToolItem item, String accessibilityName) {
        if (item != null) {
            itemNames.put(item, accessibilityName);
        }
    }


}
