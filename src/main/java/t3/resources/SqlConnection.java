/*
 * Identifies a SQL database by its ObjectId. equals and hashCode use only that id, so two
 * instances with the same id but different names count as one key in SqlStore's map.
 */
package t3.resources;

import java.util.Objects;

import org.bson.types.ObjectId;

/**
 * A SQL database that holds connection groups, known by its ObjectId.
 */
public class SqlConnection {

    private final ObjectId objectId;
    private final String name;

    public SqlConnection(ObjectId objectId, String name) {
        this.objectId = objectId;
        this.name = name;
    }

    public ObjectId getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SqlConnection && Objects.equals(objectId, ((SqlConnection) o).objectId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(objectId);
    }
}
