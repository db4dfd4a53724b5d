package t3.tasks.types;

import t3.utils.FeatureSwitches;

/**
 * The kinds of task the program runs, each with the licence feature that allows it.
 */
public enum TaskType {
    JSON_IMPORT(FeatureSwitches.JSON_IMPORT),
    CSV_IMPORT(FeatureSwitches.CSV_IMPORT),
    SQL_IMPORT(FeatureSwitches.SQL_IMPORT),
    BSON_FOLDER_IMPORT(FeatureSwitches.BSON_FOLDER_IMPORT),
    BSON_ARCHIVE_IMPORT(FeatureSwitches.BSON_ARCHIVE_IMPORT),
    COLLECTION_IMPORT(FeatureSwitches.COLLECTION_IMPORT);

    /**
     * Each task kind maps to the FeatureSwitches constant of the same name.
     */
    private final FeatureSwitches appFeature;

    TaskType(FeatureSwitches appFeature) {
        this.appFeature = appFeature;
    }

    public FeatureSwitches getAppFeature() {
        return appFeature;
    }
}
