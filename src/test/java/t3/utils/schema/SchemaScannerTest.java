/*
 * Tests schema inference: CollectionScanner samples a collection from an in-process MongoServer
 * and SchemaScanner merges the sampled documents into one field tree whose nodes carry SchemaStats
 * with per-type counts. The three seeded orders differ so that item is a string twice and an int
 * once, qty is an int and a double, customer.vip appears only once, and lines is an array of
 * objects. The second test calls the merge directly on trees built by CollectionScanner.toTree to
 * check the node limit and the option that leaves array contents out.
 */
package t3.utils.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.ConnectionInfo;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.export.source.CollectionScanner;

class SchemaScannerTest {
    static MongoServer server;
    static MongoClient client;

    @BeforeAll
    static void start() {
        server = MongoStandIn.start(0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        client.getDatabase("shop").getCollection("orders").insertMany(List.of(
            Document.parse("{item: 'pen', qty: 2, customer: {name: 'Ann'}}"),
            Document.parse("{item: 'ink', qty: 2.5, customer: {name: 'Bob', vip: true}}"),
            Document.parse("{item: 7, lines: [{sku: 'a'}]}")));
    }

    @AfterAll
    static void stop() {
        client.close();
        server.shutdownNow();
    }

    static Map<FieldType, Long> counts(Document2 schema, String path) {
        DocumentNode node = schema.resolveDotted(path);
        assertNotNull(node, path);
        // findAttribute returns an Optional, so get throws NoSuchElementException when the node
        // has no SchemaStats.
        return ((SchemaStats) node.findAttribute(SchemaStats.class).get()).typeCounts;
    }

    @Test
    void scanMergesTheSampledDocumentsIntoOneFieldTreeWithTypeCounts() {
        Document2[] result = new Document2[1];
        boolean[] completed = new boolean[1];
        // completed is asserted right after this call returns, so scanDefault must have called
        // back with done true before returning.
        new CollectionScanner().scanDefault(new ConnectionInfo(null, client), "shop", "orders", 100, (schema, done) -> {
            result[0] = schema;
            completed[0] = done;
        });
        assertTrue(completed[0]);
        Document2 schema = result[0];
        // Counts are per document: item appears in all three, twice as a string and once as the
        // int 7.
        assertEquals(Map.of(FieldType.STRING, 2L, FieldType.INT32, 1L), counts(schema, "item"));
        assertEquals(Map.of(FieldType.INT32, 1L, FieldType.DOUBLE, 1L), counts(schema, "qty"));
        assertEquals(Map.of(FieldType.OBJECT, 2L), counts(schema, "customer"));
        assertEquals(Map.of(FieldType.BOOLEAN, 1L), counts(schema, "customer.vip"));
        // parentTypeCounts records the parent's type wherever the field occurred: vip occurred
        // once, under an object customer.
        assertEquals(Map.of(FieldType.OBJECT, 1L),
            ((SchemaStats) schema.resolveDotted("customer.vip").findAttribute(SchemaStats.class).get()).parentTypeCounts);
        // An array element is addressed by its index in a dotted path, so the object inside lines
        // appears as lines.0.
        assertEquals(Map.of(FieldType.STRING, 1L), counts(schema, "lines.0.sku"));
    }

    @Test
    void aLimitedMergeStopsAtTheNodeLimitAndArraysCanBeLeftOut() {
        List<Document2> docs = List.of(
            CollectionScanner.toTree(Document.parse("{a: 1, b: {c: 1}}"), null),
            CollectionScanner.toTree(Document.parse("{d: 1, e: 1}"), null));
        // The boolean is the same switch that is set to true below to leave array contents out,
        // and 3 caps the number of nodes the merge creates.
        Document2 limited = SchemaScanner.mergeSchemasLimited(docs, false, 3);
        // a, b and b.c are created; the walk ends there, so b.c has no stats and d, e are not merged
        assertNotNull(limited.resolveDotted("b.c"));
        assertTrue(limited.resolveDotted("b.c").findAttribute(SchemaStats.class).isEmpty());
        assertNull(limited.getChild("d"));

        Document2 objectsOnly = SchemaScanner.mergeSchemas(List.of(
            CollectionScanner.toTree(Document.parse("{tags: [{x: 1}]}"), null)), true);
        assertEquals(FieldType.ARRAY, objectsOnly.getChild("tags").getType());
        // With array contents left out, tags keeps its ARRAY type but gets no child for its
        // element.
        assertNull(objectsOnly.resolveDotted("tags.0"));
    }
}
