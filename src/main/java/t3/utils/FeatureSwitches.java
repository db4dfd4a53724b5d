package t3.utils;

/**
 * Features that the licence grants. A licence certificate lists the names of the features it
 * grants; {@link LicenseManager} answers whether the installed licence holds one.
 */
public enum FeatureSwitches {
    /**
     * The import kinds of TaskType each name one of these constants.
     */
    AI_HELPER,
    AI_HELPER_PLUS,
    SESSION_RESTORE,
    SAVED_QUERIES_AND_HISTORY,
    VISUAL_EXPLAIN,
    JSON_IMPORT,
    CSV_IMPORT,
    SQL_IMPORT,
    BSON_FOLDER_IMPORT,
    BSON_ARCHIVE_IMPORT,
    COLLECTION_IMPORT
}
