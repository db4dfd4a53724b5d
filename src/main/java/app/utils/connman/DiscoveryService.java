package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Finds the members of a replica set by connecting to the seed hosts of a connection, reporting
 * its progress to the monitor.
 */
public interface DiscoveryService {

    /** @return the discovery connection to come, or null when discovery cannot start */
    ListenableFuture discover(ConnectionInfo2 connection, ProgressMonitor monitor);

    /** Closes a discovery connection; null when discovery failed. */
    void close(ConnectionInfo connection);
}
