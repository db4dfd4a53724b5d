package t3.maintenance.store.db.connection;

import t3.maintenance.storage.db.pool.HistoryDatabase;

/** Names one store's database file in the history data folder. */
public class ConnectionConfig {
    /**
     * ConnectionFactory also uses this prefix to tell a URL from an alias and to strip it down to
     * a path.
     */
    static final String URL_PREFIX = "jdbc:sqlite:";

    private final String name;

    public ConnectionConfig(String name) {
        this.name = name;
    }

    public String getUrl() {
        // e.g. name "c" gives the prefix followed by DATA_DIR/c.db.
        return URL_PREFIX + HistoryDatabase.DATA_DIR.resolve(name + ".db");
    }
}
