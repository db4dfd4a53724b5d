package t3.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks names against MongoDB's naming rules.
 */
public class NameValidator {
    /** Characters a database name may not contain (on any server platform). */
    private static final String INVALID_DATABASE_CHARS = "/\\. \"$*<>:|?";
    /**
     * Counted in UTF-8 bytes, not characters: 32 two-byte characters make 64 bytes and fail.
     */
    private static final int MAX_DATABASE_NAME_BYTES = 63;

    /**
     * The reasons the name cannot be a database name; empty when it can.
     */
    public static List<String> validateDatabaseName(String name) {
        List<String> errors = new ArrayList<>();
        // Null and empty input give only this one error.
        if (name == null || name.isEmpty()) {
            errors.add("The database name must not be empty.");
            return errors;
        }
        for (char c : name.toCharArray()) {
            // NUL is tested on its own because the character list holds only printable characters.
            if (INVALID_DATABASE_CHARS.indexOf(c) >= 0 || c == '\0') {
                String error = "The database name must not contain '" + (c == '\0' ? "\\0" : String.valueOf(c)) + "'.";
                // Each bad character is reported once, so "a.b.c" gives one error for '.'.
                if (!errors.contains(error))
                    errors.add(error);
            }
        }
        if (name.getBytes(StandardCharsets.UTF_8).length > MAX_DATABASE_NAME_BYTES) {
            errors.add("The database name must be shorter than 64 bytes.");
        }
        return errors;
    }

    /**
     * The reasons the name cannot be a collection name; empty when it can.
     */
    public static List<String> validateCollectionName(String name) {
        List<String> errors = new ArrayList<>();
        if (name == null || name.isEmpty()) {
            errors.add("The collection name must not be empty.");
            return errors;
        }
        // Unlike database names, collection names may contain '.', spaces and the other characters
        // refused for databases.
        if (name.indexOf('$') >= 0)
            errors.add("The collection name must not contain '$'.");
        if (name.indexOf('\0') >= 0)
            errors.add("The collection name must not contain '\\0'.");
        if (name.startsWith("system."))
            errors.add("The collection name must not start with 'system.'.");
        return errors;
    }
}
