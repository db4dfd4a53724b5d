package t3.utils.export.source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bson.conversions.Bson;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Sorts;

import app.utils.connman.ConnectionInfo;
import app.utils.document.ArrayNode;
import app.utils.document.Container;
import app.utils.document.ContainerNode;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentSchema;
import app.utils.document.FieldType;
import t3.utils.schema.ScanCallback;
import t3.utils.schema.SchemaScanListener;
import t3.utils.schema.SchemaScanner;
import t3.utils.settings.EntryOrder;
import t3.utils.TriConsumer;
import t3.utils.query.model.container.ContainerQueryInfo;

/**
 * Scans the documents of a MongoDB collection into document trees and merges them into one schema.
 * A collection larger than the sample threshold is sampled at random; a smaller one is read whole.
 */
public class CollectionScanner extends SchemaScanner {

    @Override
    public void scanWithCallback(ConnectionInfo connectionInfo, String databaseName, String collectionName, boolean leafNodesOnly, ScanCallback callback, Collection exclusions, int autoSampleThreshold, EntryOrder entryOrder) {
        MongoCollection<org.bson.Document> collection = connectionInfo.getDatabase(databaseName).getCollection(collectionName);
        // FIRST_ENTRIES reads in natural order from the start; any other order reads from the end.
        Bson sort = Sorts.orderBy(entryOrder == EntryOrder.FIRST_ENTRIES ? Sorts.ascending("$natural") : Sorts.descending("$natural"));
        // autoSampleThreshold caps the number of documents read; the driver treats a limit of 0 as
        // no limit.
        try (MongoCursor<org.bson.Document> cursor = collection.find().sort(sort).limit(autoSampleThreshold).iterator()) {
            // Stops as soon as the callback reports it is finished; the try block closes the
            // cursor either way.
            while (cursor.hasNext() && !callback.isFinished()) {
                callback.addDocument(toTree(cursor.next(), exclusions));
            }
        }
    }

    /**
     * Reads up to stopAfter documents (a random sample of autoSampleThreshold when the collection
     * holds more than that) and hands their merged tree to the handler. leafNodesOnly leaves the
     * items of arrays out of the merge.
     */
    @Override
    public void scanWithLimit(ConnectionInfo connectionInfo, String databaseName, String collectionName, int autoSampleThreshold, boolean leafNodesOnly, SchemaScanListener handler, int stopAfter) {
        MongoCollection<org.bson.Document> collection = connectionInfo.getDatabase(databaseName).getCollection(collectionName);
        Iterable<org.bson.Document> source;
        // The estimate comes from collection metadata and can differ from the true count. A
        // threshold of 0 or less always reads the whole collection.
        if (autoSampleThreshold > 0 && collection.estimatedDocumentCount() > autoSampleThreshold) {
            // $sample returns autoSampleThreshold randomly chosen documents.
            source = collection.aggregate(List.of(Aggregates.sample(autoSampleThreshold)));
        } else {
            source = collection.find();
        }
        List<Document2> trees = new ArrayList<>();
        boolean completed = true;
        for (org.bson.Document doc : source) {
            // The check comes before the add, so at most stopAfter trees are kept, and completed
            // is false only when some document was left unread. A stopAfter of 0 or less keeps no
            // trees at all.
            if (trees.size() >= stopAfter) {
                completed = false;
                break;
            }
            trees.add(toTree(doc, null));
        }
        handler.schemaScanDone(mergeSchemas(trees, leafNodesOnly), completed);
    }

    /**
     * Reads the documents the query names, in the background, and hands their schema, its merged
     * tree and the number of documents read to the handler.
     */
    public CompletableFuture<Void> scan(ContainerQueryInfo query, TriConsumer<DocumentSchema, Document2, Integer> handler, Object monitor) {
        return CompletableFuture.runAsync(() -> {
            MongoCollection<org.bson.Document> collection = query.getConnection().getDatabase(query.getDatabase()).getCollection(query.getCollection());
            List<Document2> trees = new ArrayList<>();
            // Reads in natural order up to the request's limit, on the common pool that runAsync
            // uses.
            for (org.bson.Document doc : collection.find().sort(Sorts.ascending("$natural")).limit(query.getRequest().getLimit())) {
                trees.add(toTree(doc, null));
            }
            Document2 merged = mergeSchemas(trees, false);
            // The handler runs on that background thread.
            handler.accept(new DocumentSchema(merged), merged, trees.size());
        });
    }

    /**
     * The document as a tree: embedded documents become object nodes, arrays array nodes whose
     * items are named by their index, and every other value a node of its BSON type. Top level
     * fields named in exclusions are left out.
     */
    public static Document2 toTree(org.bson.Document document, Collection exclusions) {
        Document2 tree = new Document2();
        for (Map.Entry<String, Object> e : document.entrySet()) {
            // Exclusions apply only to top-level fields; nested fields are always kept.
            if (exclusions == null || !exclusions.contains(e.getKey()))
                tree.addChild(toNode(tree, e.getKey(), e.getValue()));
        }
        return tree;
    }

    private static DocumentNode toNode(DocumentNode parent, String name, Object value) {
        FieldType type = FieldType.forValue(value);
        if (type == FieldType.OBJECT) {
            Container node = new Container(parent, name, FieldType.OBJECT);
            // The cast needs FieldType.forValue to report OBJECT only for Map values, such as
            // org.bson.Document.
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                node.addChild(toNode(node, e.getKey(), e.getValue()));
            return node;
        }
        if (type == FieldType.ARRAY) {
            ContainerNode node = new ArrayNode(parent, name);
            int i = 0;
            for (Object item : (List<?>) value)
                node.addChild(toNode(node, String.valueOf(i++), item));
            return node;
        }
        // Any value that is neither an object nor an array becomes a leaf that keeps the value
        // itself.
        return new DocumentNode(parent, name, type, value);
    }
}
