/*
 * Each constant holds one regular expression, compiled once when the enum is initialised. Callers
 * read it through getPattern and choose how to match it against shell text.
 */
package t3.dataman.gui.listeners;

import java.util.regex.Pattern;

/**
 * Patterns of shell commands that drop, delete or overwrite data.
 */
public enum DestructiveOperation {
    DROP_DATABASE("dropDatabase\\(\\)"),
    DROP_COLLECTION("\\.\\s*drop\\(\\)"),
    DELETE_ONE("\\.\\s*deleteOne\\("),
    DELETE_MANY("\\.\\s*deleteMany\\("),
    REMOVE("\\.\\s*remove\\("),
    DROP_INDEX("\\.\\s*dropIndex\\("),
    DROP_INDEXES("\\.\\s*dropIndexes\\("),
    /**
     * The dropTarget: true flag must appear after the opening parenthesis and before a later
     * closing one, so a call carrying {dropTarget: false} does not fit this pattern.
     */
    RENAME_COLLECTION_WITH_DROP("\\.\\s*renameCollection\\(.*dropTarget\\s*:\\s*true.*\\)"),
    DROP_USER("dropUser\\("),
    DROP_ALL_USERS("dropAllUsers\\("),
    DROP_ROLE("dropRole\\("),
    DROP_ALL_ROLES("dropAllRoles\\("),
    DROP_VIEW("\\.\\s*dropView\\("),
    REPLACE_DOCUMENT("\\.\\s*replaceOne\\("),
    UPDATE_WITH_UNSET("\\.\\s*updateOne\\(.*\\$unset.*\\)"),
    UPDATE_MANY_WITH_UNSET("\\.\\s*updateMany\\(.*\\$unset.*\\)"),
    FIND_ONE_AND_DELETE("\\.\\s*findOneAndDelete\\("),
    FIND_AND_MODIFY_REMOVE("\\.\\s*findAndModify\\(.*remove\\s*:\\s*true.*\\)"),
    BULK_WRITE_DELETE("\\.\\s*bulkWrite\\(.*delete.*\\)");

    DestructiveOperation(String regex) {
        // DOTALL lets .* span line breaks, so a call split over several lines still fits.
        // CASE_INSENSITIVE also accepts forms such as DROPDATABASE().
        pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    public Pattern getPattern() {
        return pattern;
    }

    private final Pattern pattern;
}
