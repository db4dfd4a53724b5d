package t3.utils.connman.storage;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.ConnectionInfo2;

/**
 * The connections read from one connection file, with the file's format version.
 */
public class ConnectionSnapshot {

    private final int version;
    private final List<ConnectionInfo2> connections;

    public ConnectionSnapshot(int version, List<ConnectionInfo2> connections) {
        this.version = version;
        // a file without a connections entry holds none
        this.connections = connections == null ? new ArrayList<>() : connections;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The list itself, not a copy; a null list given to the constructor is a new empty one.
     */
    public List<ConnectionInfo2> getConnections() {
        return connections;
    }
}
