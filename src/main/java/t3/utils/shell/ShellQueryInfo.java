package t3.utils.shell;

/**
 * A query call recognised in shell input: the database and collection it runs on.
 */
public class ShellQueryInfo {

    private final String database;
    private final String collection;

    /**
     * Package-private, so only classes in t3.utils.shell can create query info.
     */
    ShellQueryInfo(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }
}
