/*
 * Pairs a saved connection's settings with the MongoClient opened for them: name and id come from
 * the settings, database access and cluster state from the client, and close releases the client.
 * Closing one instance closes the client for everyone holding the same client reference.
 */
package app.utils.connman;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterDescription;
import com.mongodb.connection.ServerDescription;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An open connection: the driver client made from a saved connection's settings.
 */
public class ConnectionInfo implements Closeable {

    private final ConnectionInfo2 settings;
    private final MongoClient client;

    public ConnectionInfo(ConnectionInfo2 settings, MongoClient client) {
        this.settings = settings;
        this.client = client;
    }

    public String getName() {
        return settings.getName();
    }

    public UUID getUuid() {
        return settings.getUuid();
    }

    public ConnectionContext getContext() {
        // The cast assumes the settings are a ConnectionContext; any other ConnectionInfo2
        // subclass makes this throw ClassCastException.
        return (ConnectionContext) settings;
    }

    public ConnectionInfo2 getConnectionData() {
        return settings;
    }

    public MongoClient getClient() {
        return client;
    }

    public MongoDatabase getDatabase(String name) {
        return client.getDatabase(name);
    }

    public List<String> listDatabaseNames() {
        // Runs the driver's database listing and collects every name into a new list; server or
        // permission errors propagate as driver exceptions.
        return client.listDatabaseNames().into(new ArrayList<>());
    }

    /**
     * The replica set name the servers report, or null when none does.
     */
    public String getReplicaSetName() {
        // Uses the client's current view of the cluster, so servers not yet discovered are not
        // consulted.
        ClusterDescription cd = client.getClusterDescription();
        for (ServerDescription sd : cd.getServerDescriptions()) {
            // The first server in description order that reports a set name decides; standalone
            // servers report null and are passed over.
            if (sd.getSetName() != null) {
                return sd.getSetName();
            }
        }
        return null;
    }

    @Override
    public void close() {
        client.close();
    }
}
