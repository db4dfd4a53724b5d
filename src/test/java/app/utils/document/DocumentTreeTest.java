/*
 * Builds a document tree from a small BSON document and checks lookups by dotted path and by path
 * segments, values, ancestry, leaves, the root of nested containers, and text and
 * regular-expression search within one node's value. The shared tree is rebuilt for each test, as
 * JUnit creates a new instance per test method.
 */
package app.utils.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.export.source.CollectionScanner;

class DocumentTreeTest {

    /**
     * Document.parse accepts relaxed JSON with single quotes and unquoted keys.
     */
    final Document2 tree = CollectionScanner.toTree(Document.parse(
        "{name: 'Ada Lovelace', address: {city: 'London', zip: 'W1'}, tags: ['math', 'poetry']}"), null);

    @Test
    void findsNodesByPathAndTheirValues() {
        DocumentNode city = tree.resolveDotted("address.city");
        assertEquals("address.city", city.getPath());
        assertEquals(List.of("address", "city"), city.getPathNames());
        assertEquals("London", tree.getValueAt("address.city"));
        // The path starts at the $ segment; index 1 among the tags children is the second array
        // element.
        assertEquals("poetry", ((DocumentNode) tree.resolve(List.of("$", "tags")).getChildren().get(1)).getValue());
        assertTrue(city.hasAncestor(tree.getChild("address")));
        // Lookups below a leaf or of a missing name give null rather than throwing.
        assertNull(tree.resolveDotted("address.city.street"));
        assertNull(tree.resolveDotted("nowhere"));
        // Five leaves: name, city, zip and the two tags.
        assertEquals(5, tree.getLeaves().size());
    }

    @Test
    void aNestedNodesRootIsTheTopmostNode() {
        Container top = new Container("top");
        Container middle = new Container("middle");
        top.addChild(middle);
        DocumentNode leaf = new DocumentNode("leaf", FieldType.STRING, "x");
        middle.addChild(leaf);
        // getRoot climbs through the parents to the topmost container, two levels up here.
        assertSame(top, leaf.getRoot());
    }

    @Test
    void findsTextAndRegularExpressionsInNodes() {
        DocumentNode name = tree.getChild("name");
        // With the flag false the search ignores case; with true, LOVELACE no longer matches.
        assertTrue(name.containsText("LOVELACE", false));
        assertFalse(name.containsText("LOVELACE", true));
        List<Pair> matches = name.findTextMatches("a", false);
        assertEquals(4, matches.size());
        // A search for blanks alone finds nothing.
        assertTrue(name.findTextMatches("  ", false).isEmpty());
        List<Pair> ranges = name.findRegexRanges("l\\w+", false);
        assertEquals(List.of(new Pair<>(10, 18)), ranges);
        // An invalid pattern throws PatternSyntaxException rather than returning an empty list.
        assertThrows(PatternSyntaxException.class, () -> name.findRegexRanges("(", true));
    }
}
