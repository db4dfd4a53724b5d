/*
 * Lists the import sources offered to the user, each pairing a short title and a longer
 * description with the TaskType that performs it. The texts are built once, during enum
 * initialization, using the product name from AppInfo. The feature switch for a source is read
 * through its TaskType rather than stored here.
 */
package t3.utils.export.importui;

import t3.tasks.types.TaskType;
import t3.utils.AppInfo;
import t3.utils.FeatureSwitches;

public enum ImportType {
    /**
     * Several descriptions embed '\n' breaks, so they are stored as multi-line text.
     */
    JSON("JSON - MongoDB Shell, " + AppInfo.getProductName() + ", mongoexport",
        "Import collections from JSON formatted files created with " + AppInfo.getProductName() + " or 'mongoexport' compatible tools.", TaskType.JSON_IMPORT),
    CSV("CSV",
        "Import a collection from a CSV formatted file created with " + AppInfo.getProductName() + " or other applications like MS Excel. You will be able to preview\n"
      + "the imported data as well as configure the import process.", TaskType.CSV_IMPORT),
    SQL("SQL database", "Import data from a live SQL database.", TaskType.SQL_IMPORT),
    BSON_FOLDER("BSON - mongodump folder", "Import databases and collections from a mongodump folder created with " + AppInfo.getProductName() + " or MongoDB's 'mongodump' command-line\n"
      + "tool using the 'mongorestore' executable. It expects a dump root folder with a subfolder for each database containing two files per\n"
      + "collection: 'collection.bson' and 'collection.metadata.json', or 'collection.bson.gz' and 'collection.metadata.json.gz' if compression\n"
      + "was used. Additionally, an 'oplog.bson' file generated with '--oplog' can exist in the root folder.", TaskType.BSON_FOLDER_IMPORT),
    BSON_ARCHIVE("BSON - mongodump archive", "Import databases and collections from a mongodump archive file created with " + AppInfo.getProductName() + " or MongoDB's 'mongodump --archive'\n"
      + "command line tool using the 'mongorestore' executable. Please note that the content of a mongodump archive cannot be browsed.\n"
      + "It is still possible to select any single database or collection (if available).", TaskType.BSON_ARCHIVE_IMPORT),
    COLLECTION("Another collection", "Import data from another collection, allowing you to specify how duplicates are handled.", TaskType.COLLECTION_IMPORT);

    /**
     * Short label for the source, such as 'CSV' or 'SQL database'.
     */
    private final String descriptionTitle;
    /**
     * Longer explanation of what the source expects; several constants put explicit line breaks in
     * it.
     */
    private final String descriptionExtra;
    /**
     * Task type linked to this source; getAppFeature reads the feature switch from it.
     */
    private final TaskType taskType;

    ImportType (final String descriptionTitle, final String descriptionExtra, final TaskType taskType)
    {
        this.descriptionTitle = descriptionTitle;
        this.descriptionExtra = descriptionExtra;
        this.taskType = taskType;
    }

    public String getDescriptionTitle() {
        return this.descriptionTitle;
    }

    public String getDescriptionExtra() {
        return this.descriptionExtra;
    }

    /**
     * Delegates so the feature switch is kept in one place, on the TaskType.
     */
    public FeatureSwitches getAppFeature() {
        return taskType.getAppFeature();
    }

    public TaskType getTaskType() {
        return taskType;
    }
}
