package t3.utils.connman.storage;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import t3.utils.ConnectionMigrator;

/**
 * The list of saved MongoDB connections: "connections.v100.list" in the data folder, with its
 * plain copy in the folder "connections".
 */
public class MongoConnectionStore extends ConnectionStore {

    public MongoConnectionStore(Shell shell) {
        // Prefix and suffix of the list file's name, as in connections.v100.list.
        super(shell, "connections.v", ".list");
    }

    @Override
    String getFileName() {
        // The folder of the plain copy.
        return "connections";
    }

    @Override
    protected String getUpgradeMessage() {
        return "The format of the saved connections has changed. You may still use this application in the current version but you won't see connections saved by a newer version.";
    }

    /**
     * Lists of the legacy format may hold the same connection twice.
     */
    @Override
    protected void upgradeConnections(List connections) {
        // Duplicates are removed from the given list in place.
        ConnectionMigrator.cleanUpConnections(connections);
    }
}
