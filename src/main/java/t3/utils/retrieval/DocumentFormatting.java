/*
 * Turns a document tree into JSON-style text by recursive descent from the root, which gets no
 * indent. Leaves print numbers, booleans and null bare and any other value quoted through its
 * string form. Containers print one child per line, two more spaces in per level, with a quoted
 * name for each object field and none for array items. Formatter is an inner class, so callers get
 * one from formatter() on an instance.
 */
package t3.utils.retrieval;

import java.util.List;

import app.utils.document.DocumentNode;

/**
 * Formats document trees as indented JSON text.
 */
public class DocumentFormatting {
    private static final String INDENT = "  ";

    public static class Formatted {
        public final String text;

        Formatted(String text) {
            this.text = text;
        }
    }

    public class Formatter {
        public Formatted format(DocumentNode document) {
            StringBuilder text = new StringBuilder();
            write(document, "", text);
            return new Formatted(text.toString());
        }
    }

    public Formatter formatter() {
        return new Formatter();
    }

    private static void write(DocumentNode node, String indent, StringBuilder text) {
        if (!node.isContainer()) {
            Object value = node.getValue();
            text.append(value instanceof Number || value instanceof Boolean || value == null ? String.valueOf(value) : quote(String.valueOf(value)));
            return;
        }
        boolean array = node.getType() == app.utils.document.FieldType.ARRAY;
        List<DocumentNode> children = node.getChildren();
        if (children.isEmpty()) {
            text.append(array ? "[]" : "{}");
            return;
        }
        text.append(array ? "[\n" : "{\n");
        for (int i = 0; i < children.size(); i++) {
            text.append(indent).append(INDENT);
            if (!array) {
                text.append(quote(children.get(i).getName())).append(": ");
            }
            write(children.get(i), indent + INDENT, text);
            // A comma ends every child line but the last; with three children the line endings are
            // ",\n", ",\n" and "\n".
            text.append(i + 1 < children.size() ? ",\n" : "\n");
        }
        text.append(indent).append(array ? "]" : "}");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
