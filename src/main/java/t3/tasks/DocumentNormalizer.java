package t3.tasks;

import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.types.Binary;
import org.bson.types.ObjectId;

import app.utils.document.DocumentNode;

/**
 * Puts the values of a document tree that have no plain text form into the form the shell shows
 * them in: ObjectId("..."), ISODate("..."), BinData(subtype, "base64"), /regex/flags.
 */
public class DocumentNormalizer {

    public static void normalize(DocumentNode node) {
        if (node.isContainer()) {
            // Depth-first walk over children. Only leaf values are rewritten, in place.
            for (DocumentNode child : (List<DocumentNode>) node.getChildren()) {
                normalize(child);
            }
            return;
        }
        Object value = node.getValue();
        // Values of any other type, such as strings and numbers, are left as they are.
        if (value instanceof ObjectId) {
            node.setValue("ObjectId(\"" + ((ObjectId) value).toHexString() + "\")");
        } else if (value instanceof Date) {
            // Instant.toString writes UTC in ISO-8601 form with a trailing Z.
            node.setValue("ISODate(\"" + ((Date) value).toInstant() + "\")");
        } else if (value instanceof Binary) {
            Binary binary = (Binary) value;
            // The subtype byte prints as a decimal number, so subtype 4 gives BinData(4, "...").
            // Data is standard padded base64.
            node.setValue("BinData(" + binary.getType() + ", \"" + Base64.getEncoder().encodeToString(binary.getData()) + "\")");
        } else if (value instanceof Pattern) {
            node.setValue("/" + ((Pattern) value).pattern() + "/");
        }
    }
}
