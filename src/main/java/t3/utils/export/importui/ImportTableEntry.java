/*
 * Holds one import row: the source file is fixed, while the target database, collection and
 * transfer mode can change after the row is built.
 */
package t3.utils.export.importui;

import java.nio.file.Path;

import t3.utils.export.TransferMode;

/**
 * A row of an import table: the file read and the database and collection it goes to.
 */
public class ImportTableEntry {
    private final Path source;
    private String databaseName;
    private String collectionName;
    /**
     * Rows start in plain insert mode; ImportPane.setDropTargets switches every row between this
     * and DROP_AND_INSERT.
     */
    private TransferMode mode = TransferMode.INSERT;

    public ImportTableEntry (final Path source, final String databaseName, final String collectionName) {
        this.source = source;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public Path getSource () {
        return source;
    }

    public String getDatabaseName () {
        return databaseName;
    }

    public void setDatabaseName (final String databaseName) {
        this.databaseName = databaseName;
    }

    public String getCollectionName () {
        return collectionName;
    }

    public void setCollectionName (final String collectionName) {
        this.collectionName = collectionName;
    }

    public TransferMode getMode () {
        return mode;
    }

    public void setMode (final TransferMode mode) {
        this.mode = mode;
    }
}
