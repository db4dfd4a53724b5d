/*
 * Turns a shell query's options into MongoDB driver values: a collation document is built into a
 * Collation one key at a time, and the hint becomes a BSON value. Both methods are static, keep no
 * state, and report bad input as OptionParseException.
 */
package t3.utils;

import java.util.Map;
import java.util.Optional;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

/** Turns the options of a shell query (collation, hint) into the driver's types. */
public final class BsonOptionParser {

    private BsonOptionParser() {
    }

    public static Collation parseCollation(Document collation) throws OptionParseException {
        Collation.Builder builder = Collation.builder();
        try {
            // Each known key sets one builder property. Any other key ends parsing with an
            // OptionParseException, which passes through the catch below.
            for (Map.Entry<String, Object> option : collation.entrySet()) {
                Object value = option.getValue();
                switch (option.getKey()) {
                    case "locale" -> builder.locale((String) value);
                    case "caseLevel" -> builder.caseLevel((Boolean) value);
                    case "caseFirst" -> builder.collationCaseFirst(CollationCaseFirst.fromString((String) value));
                    // Any Number is accepted and its int part is used, so 2.0 reads as strength 2.
                    case "strength" -> builder.collationStrength(CollationStrength.fromInt(((Number) value).intValue()));
                    case "numericOrdering" -> builder.numericOrdering((Boolean) value);
                    case "alternate" -> builder.collationAlternate(CollationAlternate.fromString((String) value));
                    case "maxVariable" -> builder.collationMaxVariable(CollationMaxVariable.fromString((String) value));
                    case "normalization" -> builder.normalization((Boolean) value);
                    case "backwards" -> builder.backwards((Boolean) value);
                    default -> throw new OptionParseException("Unknown collation option: " + option.getKey());
                }
            }
        } catch (ClassCastException | IllegalArgumentException e) {
            // A value of the wrong Java type, such as a string for caseLevel, raises
            // ClassCastException. That, and the driver rejecting an unknown enum string, both come
            // out as this single exception.
            throw new OptionParseException("Invalid collation: " + e.getMessage());
        }
        // An empty collation document gives a Collation with no properties set.
        return builder.build();
    }

    /** The options' hint: an index name or an index key document; empty when there is none. */
    public static Optional<BsonValue> parseHint(Document options) throws OptionParseException {
        Object hint = options.get("hint");
        // An absent hint and a hint stored as null both give empty.
        if (hint == null) {
            return Optional.empty();
        }
        if (hint instanceof String name) {
            return Optional.of(new BsonString(name));
        }
        // A key document such as {a: 1} is encoded into a BsonDocument with the driver's default
        // codec registry.
        if (hint instanceof Document keys) {
            return Optional.of(keys.toBsonDocument(BsonDocument.class, com.mongodb.MongoClientSettings.getDefaultCodecRegistry()));
        }
        // Any other type, such as a number, is rejected.
        throw new OptionParseException("Invalid hint: " + hint);
    }
}
