/*
 * Marks a SQL database as a source of the connection tree by holding its connection, which is set
 * once and only read back.
 */
package t3.resources.model.refs;

import t3.resources.SqlConnection;

/**
 * A SQL database holding connection groups.
 */
public class SqlResourceRef implements ResourceRef {

    private final SqlConnection sqlConnection;

    public SqlResourceRef(SqlConnection sqlConnection) {
        this.sqlConnection = sqlConnection;
    }

    public SqlConnection getSqlConnection() {
        return sqlConnection;
    }
}
