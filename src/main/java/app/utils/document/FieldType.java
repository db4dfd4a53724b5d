package app.utils.document;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

/**
 * The type of a document node: the container kinds and the BSON value types.
 */
public enum FieldType {
	DOCUMENT("document"),
	OBJECT("object"),
	ARRAY("array"),
	STRING("string"),
	INT32("int"),
	INT64("long"),
	DOUBLE("double"),
	DECIMAL128("decimal"),
	BOOLEAN("bool"),
	DATE("date"),
	OBJECT_ID("objectId"),
	BINARY("binData"),
	REGEX("regex"),
	TIMESTAMP("timestamp"),
	NULL("null"),
	UNDEFINED("undefined");

	private final String description;

	FieldType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The type whose description (or name) is the given text; UNDEFINED when none is.
	 */
	public static FieldType fromString(String text) {
		for (FieldType type : values()) {
			// Matches the description ("int") or the constant name ("INT32"), both case-sensitive.
			if (type.description.equals(text) || type.name().equals(text))
				return type;
		}
		// Unknown or null text gives UNDEFINED rather than an exception.
		return UNDEFINED;
	}

	/**
	 * The type of a value read through the MongoDB driver.
	 */
	public static FieldType forValue(Object value) {
		if (value == null)
			return NULL;
		// Any Map, driver documents included, counts as OBJECT and never as DOCUMENT.
		if (value instanceof Map)
			return OBJECT;
		if (value instanceof List)
			return ARRAY;
		if (value instanceof String)
			return STRING;
		if (value instanceof Integer)
			return INT32;
		if (value instanceof Long)
			return INT64;
		if (value instanceof Double)
			return DOUBLE;
		if (value instanceof Decimal128)
			return DECIMAL128;
		if (value instanceof Boolean)
			return BOOLEAN;
		if (value instanceof Date)
			return DATE;
		if (value instanceof ObjectId)
			return OBJECT_ID;
		// Raw byte arrays count as binary, just like Binary.
		if (value instanceof Binary || value instanceof byte[])
			return BINARY;
		if (value instanceof Pattern || value instanceof org.bson.BsonRegularExpression)
			return REGEX;
		if (value instanceof BsonTimestamp)
			return TIMESTAMP;
		// Any value type not tested above gives UNDEFINED.
		return UNDEFINED;
	}

	@Override
	public String toString() {
		return description;
	}
}
