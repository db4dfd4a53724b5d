/*
 * Describes one export source by saved connection id, database and collection, and looks up the id
 * in ConnectionManager for the display name and for validity. getStyledLabel builds the label that
 * is shown, and toMap builds the persisted form that SourceFactory reads back.
 */
package t3.utils.export.source;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.ConnectionInfo2;
import app.utils.connman.ConnectionManager;
import t3.utils.StyleUtils;

/**
 * An export source: a saved connection (by id), a database and a collection.
 */
public class SourceConfig {

    private final UUID connectionId;
    private final String database;
    private final String collection;

    public SourceConfig(UUID connectionId, String database, String collection) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    /**
     * Database and collection are exposed under schema and table names: getSchemaName is the
     * database and getTableName the collection.
     */
    public String getSchemaName() {
        return database;
    }

    public String getTableName() {
        return collection;
    }

    public String getSchemaStyle() {
        return JFacePreferences.QUALIFIER_COLOR;
    }

    public String getTableStyle() {
        return JFacePreferences.DECORATIONS_COLOR;
    }

    /** The saved connection's name; its id while no saved connection has it. */
    public String getConnectionName() {
        ConnectionInfo2 saved = savedConnection();
        // String.valueOf keeps a null id printable as null instead of throwing.
        return saved != null ? saved.getName() : String.valueOf(connectionId);
    }

    /** Valid while the saved connection exists and a database is chosen. */
    public boolean isValid() {
        return savedConnection() != null && StringUtils.isNotBlank(database);
    }

    private ConnectionInfo2 savedConnection() {
        ConnectionManager manager = ConnectionManager.getInstance();
        // The lookup runs on every call, so a saved connection added or deleted later takes effect
        // at once; with no manager or no id there is no connection.
        return manager == null || connectionId == null ? null : manager.getConnection(connectionId);
    }

    public StyledString getStyledLabel() {
        // The label reads, for example, Local > shop > orders; the collection is only added when a
        // database is present.
        StyledString label = new StyledString(getConnectionName());
        if (StringUtils.isNotBlank(database)) {
            label.append(" > ").append(StyleUtils.style(database, getSchemaStyle()));
            if (StringUtils.isNotBlank(collection)) {
                label.append(" > ").append(StyleUtils.style(collection, getTableStyle()));
            }
        }
        return label;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("type", SourceType.MONGODB.name());
        // A null id is written as the text null, which SourceFactory.create turns back into a null
        // id.
        map.put("connectionId", String.valueOf(connectionId));
        map.put("database", database);
        map.put("collection", collection);
        return map;
    }
}
