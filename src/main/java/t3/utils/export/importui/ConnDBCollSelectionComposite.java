/*
 * Tab descriptor, built empty or from a JSON-style map, whose pane is a ConnDBCollSelectionView
 * tied to this descriptor and its host; its type string and priority 1 are fixed.
 */
package t3.utils.export.importui;

import java.util.Map;

import t3.utils.parts.TabDescriptor;
import t3.utils.parts.TabHost;
import t3.utils.parts.TabPane;

public class ConnDBCollSelectionComposite extends TabDescriptor {
    public ConnDBCollSelectionComposite (final Map<String, Object> json) {
        super(json);
    }

    public ConnDBCollSelectionComposite () {
        super();
    }

    @Override
    public int getPriority () {
        return 1;
    }

    @Override
    public String getType () {
        return "ConnDBCollSelectionComposite";
    }

    public ConnDBCollSelectionView createView (final TabHost part) {
        return new ConnDBCollSelectionView(this, part);
    }

    @Override
    public TabPane createPane (final TabHost part) {
        // Returns the same object createView builds, typed as the generic TabPane.
        return createView(part);
    }
}
