package t3.utils.connection;

import t3.utils.NamedThread;

/**
 * What the views of one open connection share: the background work they start on it.
 */
public class ConnectionCommons {

    private final String connectionName;

    public ConnectionCommons(String connectionName) {
        this.connectionName = connectionName;
    }

    /** Runs the task on a background thread named after the connection. */
    public void runInBackground(String taskName, Runnable task) {
        // Each call starts a new thread, e.g. "Local::load documents"; nothing limits how many run
        // at once.
        new NamedThread(task, connectionName + "::" + taskName).start();
    }
}
