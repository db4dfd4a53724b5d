/*
 * Holds a parsed shell find call. The filter, projection, sort, skip and limit are fixed at
 * construction, and applyOptions fills in optional cursor settings afterwards from an options
 * document. Each optional setting stays null until its key appears, and its getter wraps it in
 * Optional, so callers can tell an unset option from one set to false or zero. toString prints
 * every field for logging.
 */
package t3.utils.shell;

import com.mongodb.client.model.Collation;

import java.util.Optional;

import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;

import t3.utils.BsonOptionParser;
import t3.utils.OptionParseException;

public class FindQueryInfo extends ShellQueryInfo {
    private final Document query;
    private final Document fields;
    private final Document sort;
    private final int skip;
    private final int limit;

    /**
     * Null means the option was not given; these fields change only through applyOptions.
     */
    private Long maxTimeMS;
    private Boolean noCursorTimeout;
    private Boolean allowPartialResults;
    private Integer batchSize;
    private Collation collation;
    private BsonValue hint;
    private Bson max;
    private Bson min;
    private Boolean returnKey;
    private Boolean showRecordId;


    FindQueryInfo(String database, String collection, Document query, Document fields, Document sort, int skip, int limit) {
        super(database, collection);
        this.query = query;
        this.fields = fields;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    public Document getQuery() {
        return query;
    }

    public Document getFields() {
        return fields;
    }

    public Document getSort() {
        return sort;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Only keys present in the document are touched, so a second call merges its options over the
     * first, with the later value winning per key. Numbers are read as doubles and rounded, so
     * batchSize 99.5 becomes 100. A value of another type makes getDouble or getBoolean throw
     * ClassCastException, and collation, max and min are cast to Document.
     */
    public void applyOptions(Document options) throws OptionParseException {
        if (options.containsKey("maxTimeMS"))
            maxTimeMS = Math.round(options.getDouble("maxTimeMS"));
        if (options.containsKey("noCursorTimeout"))
            noCursorTimeout = options.getBoolean("noCursorTimeout");
        if (options.containsKey("allowPartialResults"))
            allowPartialResults = options.getBoolean("allowPartialResults");
        if (options.containsKey("batchSize"))
            batchSize = (int) Math.round(options.getDouble("batchSize"));
        if (options.containsKey("collation"))
            collation = BsonOptionParser.parseCollation((Document) options.get("collation"));
        if (options.containsKey("hint"))
            hint = BsonOptionParser.parseHint(options).orElse(null);
        if (options.containsKey("max"))
            max = (Document) options.get("max");
        if (options.containsKey("min"))
            min = (Document) options.get("min");
        if (options.containsKey("returnKey"))
            returnKey = options.getBoolean("returnKey");
        if (options.containsKey("showRecordId"))
            showRecordId = options.getBoolean("showRecordId");
    }


    public Optional getMaxTimeMS() {
        return Optional.ofNullable(maxTimeMS);
    }

    public Optional getNoCursorTimeout() {
        return Optional.ofNullable(noCursorTimeout);
    }

    public Optional getAllowPartialResults() {
        return Optional.ofNullable(allowPartialResults);
    }

    public Optional getBatchSize() {
        return Optional.ofNullable(batchSize);
    }

    public Optional getCollation() {
        return Optional.ofNullable(collation);
    }

    public Optional getHint() {
        return Optional.ofNullable(hint);
    }

    public Optional getMax() {
        return Optional.ofNullable(max);
    }

    public Optional getMin() {
        return Optional.ofNullable(min);
    }

    public Optional getReturnKey() {
        return Optional.ofNullable(returnKey);
    }

    public Optional getShowRecordId() {
        return Optional.ofNullable(showRecordId);
    }

    @Override
    public String toString() {
        return "ShellQueryInfo{" +
                "database='" + getDatabase() + '\'' +
                ", collection='" + getCollection() + '\'' +
                ", query=" + query +
                ", fields=" + fields +
                ", sort=" + sort +
                ", skip=" + skip +
                ", limit=" + limit +
                ", maxTimeMS=" + maxTimeMS +
                ", noCursorTimeout=" + noCursorTimeout +
                ", allowPartialResults=" + allowPartialResults +
                ", batchSize=" + batchSize +
                ", collation=" + collation +
                ", hint=" + hint +
                ", max=" + max +
                ", min=" + min +
                ", returnKey=" + returnKey +
                ", showRecordId=" + showRecordId +
                '}';
    }
}
