/*
 * Tab descriptor that can be built empty or from a JSON-style map; when asked for a pane, it
 * creates an ImportPane bound to itself and the given host, with fixed type string and priority 1.
 */
package t3.utils.export.importui;

import java.util.Map;

import t3.utils.parts.TabDescriptor;
import t3.utils.parts.TabHost;
import t3.utils.parts.TabPane;

public class BsonFolderImportTab extends TabDescriptor {
    public BsonFolderImportTab (final Map<String, Object> json) {
        super(json);
    }

    public BsonFolderImportTab () {
        super();
    }

    @Override
    public int getPriority () {
        return 1;
    }

    @Override
    public String getType () {
        return "BsonFolderImportTab";
    }

    public ImportPane createView (final TabHost part) {
        return new ImportPane(this, part);
    }

    @Override
    public TabPane createPane (final TabHost part) {
        // Returns the same object createView builds, typed as the generic TabPane.
        return createView(part);
    }
}
