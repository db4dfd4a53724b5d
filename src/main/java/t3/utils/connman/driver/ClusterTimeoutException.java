package t3.utils.connman.driver;

import com.mongodb.MongoTimeoutException;
import com.mongodb.connection.ClusterDescription;

/**
 * No server answered in time; carries what the client saw of each server, so the error shown to
 * the user can list them.
 */
public class ClusterTimeoutException extends MongoTimeoutException {

    /**
     * Transient: left out of serialization, so it is null after deserialization.
     */
    private final transient ClusterDescription clusterDescription;

    public ClusterTimeoutException(MongoTimeoutException cause, ClusterDescription clusterDescription) {
        // The driver's message is kept and its exception set as cause, so the original stack trace
        // stays with the error.
        super(cause.getMessage());
        initCause(cause);
        this.clusterDescription = clusterDescription;
    }

    public ClusterDescription getClusterDescription() {
        return clusterDescription;
    }
}
