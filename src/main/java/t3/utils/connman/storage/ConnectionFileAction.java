/*
 * A functional callback that runs one read-modify-write step on a connections file at a path,
 * given the connections to apply.
 */
package t3.utils.connman.storage;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import app.utils.connman.ConnectionInfo2;

@FunctionalInterface
interface ConnectionFileAction {
    void execute(ConnectionFileStore store, Path filePath, List<ConnectionInfo2> connections) throws IOException;
}
