/*
 * Base for schema scanners. Subclasses supply the callback and limited scans, and scan and
 * scanDefault funnel into scanWithLimit. The static merges walk each schema document's nodes
 * breadth-first and rebuild their paths in one merged tree. Each merged node gets SchemaStats
 * counting the node types seen there and their parents' types. The limited merge stops once it has
 * created a given number of new nodes.
 */
package t3.utils.schema;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

import app.utils.connman.ConnectionInfo;
import app.utils.document.ArrayNode;
import app.utils.document.Container;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.settings.EntryOrder;

public abstract class SchemaScanner {
    public boolean valid = true;
    public int depth = 0;

    public abstract void scanWithCallback(ConnectionInfo connectionInfo, String databaseName, String collectionName, boolean leafNodesOnly, ScanCallback callback, Collection exclusions, int autoSampleThreshold, EntryOrder entryOrder);

    public void scan(ConnectionInfo connectionInfo, String databaseName, String collectionName, int autoSampleThreshold, boolean leafNodesOnly, SchemaScanListener handler) {
        // Integer.MAX_VALUE as stopAfter means no practical stop limit.
        this.scanWithLimit(connectionInfo, databaseName, collectionName, autoSampleThreshold, leafNodesOnly, handler, Integer.MAX_VALUE);
    }

    public abstract void scanWithLimit(ConnectionInfo connectionInfo, String databaseName, String collectionName, int autoSampleThreshold, boolean leafNodesOnly, SchemaScanListener handler, int stopAfter);

    public void scanDefault(ConnectionInfo connectionInfo, String databaseName, String collectionName, int autoSampleThreshold, SchemaScanListener handler) {
        // Keeps every node, not just leaves, since leafNodesOnly is false.
        this.scan(connectionInfo, databaseName, collectionName, autoSampleThreshold, false, handler);
    }

    public boolean isValid() {
        return this.valid;
    }

    /**
     * Merges the schemas into a new tree in collection order with no node limit.
     */
    public static Document2 mergeSchemas(Collection schemas, boolean indexObjectsOnly) {
        Document2 merged = new Document2();

        for (Document2 doc: (Collection<Document2>) schemas) {
            mergeInto(merged, doc, indexObjectsOnly);
        }

        return merged;
    }

    /**
     * The limit counts only newly created merged nodes, never existing ones. With limit 3, merging
     * stops as soon as the third new node is added, even partway through a document.
     */
    public static Document2 mergeSchemasLimited(Collection schemas, boolean indexObjectsOnly, int limit) {
        Document2 merged = new Document2();

        ScanLimit scanLimit = new ScanLimit();
        scanLimit.limit = limit;

        for (Document2 doc: (Collection<Document2>) schemas) {
            mergeEntry(merged, doc, indexObjectsOnly, scanLimit);
            // mergeEntry has already returned early at the limit, and this check also keeps later
            // documents from being merged.
            if (scanLimit.count >= limit) {
                break;
            }
        }

        return merged;
    }

    public static void mergeInto(Document2 mergeResult, Document2 entry, boolean indexObjectsOnly) {
        // A null limit means mergeEntry never stops early.
        mergeEntry(mergeResult, entry, indexObjectsOnly, null);
    }

    private static void mergeEntry(Document2 mergeResult, Document2 entry, boolean indexObjectsOnly, ScanLimit limit) {

        // Starts from the entry's top-level nodes; children and array items are appended behind
        // them, so nodes are handled level by level.
        LinkedList queue = new LinkedList();
        for (DocumentNode node: entry.getChildren()) {
            queue.addLast(node);
        }

        while (!queue.isEmpty()) {
            DocumentNode currentNode = (DocumentNode) queue.pop();
            Container currentResultNode = mergeResult;
            List path = currentNode.getPathNames();
            String pathName = "";

            for (int i = 0; i < path.size(); i++) {
                String segment = (String) path.get(i);
                pathName = pathName + segment;
                // Every node resolves its full path from the merged root, reusing existing
                // segments and creating missing ones.
                if (currentResultNode.hasChild(segment)) {
                    currentResultNode = (Container) currentResultNode.getChild(segment);
                } else {
                    FieldType fieldType = FieldType.UNDEFINED;
                    if (currentNode instanceof ArrayNode) {
                        fieldType = FieldType.ARRAY;
                    }

                    // Every segment created here takes its type from currentNode, not from the
                    // segment itself. The Container check runs second, so it wins for a node
                    // matching both types.
                    if (currentNode instanceof Container) {
                        fieldType = FieldType.OBJECT;
                    }

                    Container newNode = new Container(currentResultNode, segment, fieldType);
                    currentResultNode.addChild(newNode);
                    currentResultNode = newNode;
                    // Returning here skips the stats for the current node and leaves the rest of
                    // this entry unmerged.
                    if (limit != null) {
                        ++limit.count;
                        if (limit.count >= limit.limit) {
                            return;
                        }
                    }
                }

                if (i < path.size() - 1) {
                    pathName = pathName + ".";
                }
            }

            // The stats object is created on first visit and reused, so a field seen once in each
            // of two entries ends with a count of 2 for its type.
            SchemaStats stats = (SchemaStats) currentResultNode.computeAttribute(SchemaStats.class, SchemaStats::new);
            stats.typeCounts.compute(currentNode.getType(), (BiFunction<FieldType, Long, Long>) (key, count) -> count == null ? 1L : (count + 1L));
            // Counts the type of the node's parent in the source entry, not of the merged parent.
            stats.parentTypeCounts.compute(currentNode.getParent().getType(), (BiFunction<FieldType, Long, Long>) (key, count) -> count == null ? 1L : (count + 1L));

            if (currentNode instanceof Container) {
                Container obj = (Container) currentNode;

                for (DocumentNode child : obj.getChildren()) {
                    queue.addLast(child);
                }
            } else if (!indexObjectsOnly && currentNode instanceof ArrayNode) {
                ArrayNode array = (ArrayNode) currentNode;

                for (DocumentNode item : array.getItems()) {
                    queue.addLast(item);
                }
            }
        }
    }
}
