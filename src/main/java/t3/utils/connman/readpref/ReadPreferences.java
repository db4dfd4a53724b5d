package t3.utils.connman.readpref;

import java.util.Optional;

import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionStringFormat;
import app.utils.connman.ReadPreferenceMode;

/**
 * The read preference a connection asks for: the one set for its kind of server.
 */
public final class ReadPreferences {

    private ReadPreferences() {
    }

    /** Empty for a standalone server, which has no read preference. */
    public static Optional<ReadPreferenceMode> getMode(ConnectionContext context) {
        // Checked first, so an SRV connection uses its SRV preference whatever its server type.
        if (context.getConnectionStringFormat() == ConnectionStringFormat.SRV) {
            return Optional.ofNullable(context.getSrvReadPreference());
        }
        if (context.getConnectionType().isShardedCluster()) {
            return Optional.ofNullable(context.getShardedClusterReadPreference());
        }
        // Empty even when a preference is saved.
        if (context.getConnectionType().isStandalone()) {
            return Optional.empty();
        }
        // Any other type counts as a replica set; no saved preference gives empty.
        return Optional.ofNullable(context.getReplicaSetReadPreference());
    }
}
