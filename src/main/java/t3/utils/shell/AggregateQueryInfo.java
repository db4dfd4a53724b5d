/*
 * Holds the database, collection, aggregation pipeline and options taken from a shell aggregate
 * call, exposes them through getters, and prints them all in toString.
 */
package t3.utils.shell;

import java.util.List;

import org.bson.Document;

public class AggregateQueryInfo extends ShellQueryInfo {
    private final List pipeline;
    private final Document options;


    /**
     * Package-private, so only code in this package builds it; pipeline and options are stored
     * exactly as passed, with no checks.
     */
    AggregateQueryInfo(String database, String collection, List pipeline, Document options) {
        super(database, collection);
        this.pipeline = pipeline;
        this.options = options;
    }

    public List getPipeline() {
        return pipeline;
    }

    public Document getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "ShellQueryInfo{" +
                "database='" + getDatabase() + '\'' +
                ", collection='" + getCollection() + '\'' +
                ", pipeline=" + pipeline +
                ", options=" + options +
                '}';
    }
}
