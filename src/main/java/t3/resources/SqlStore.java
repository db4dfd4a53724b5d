package t3.resources;

import java.util.List;
import java.util.Map;

import app.utils.connman.ConnectionInfo2;

/**
 * Connection groups kept in SQL databases, next to the local connection file.
 */
public interface SqlStore {

    /**
     * The entries of each SQL database.
     */
    Map<SqlConnection, List<ResourceEntry>> getSqlConnectionGroups();

    /**
     * @return whether the connections were written
     */
    boolean persistConnections(SqlConnection connection, List<ConnectionInfo2> connections);

    /**
     * Both calls name the database by SqlConnection, which matches by ObjectId, not by name.
     */
    void deleteConnections(SqlConnection connection, List<ResourceEntry> entries);

    void replaceConnections(SqlConnection connection, List<ResourceEntry> entries);
}
