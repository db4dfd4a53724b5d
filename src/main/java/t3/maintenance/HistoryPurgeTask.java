/*
 * Removes old history entries from each database file under the data directory, first by a size
 * limit and then by an age limit, as set in preferences. run returns early if the directory is
 * missing or another purge holds the shared RUNNING flag. Each limit applies only to regular files
 * other than c.db that the registry does not already have open. For each such database, every
 * metadata collection's document records are queued oldest first; each deletion removes matching
 * vector, index and document rows and commits on its own. Any exception is logged, ends the run
 * and sets the thread's interrupt flag.
 */
package t3.maintenance;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import t3.maintenance.distance.DistanceMetric;
import t3.maintenance.storage.db.pool.DatabaseRegistry;
import t3.maintenance.storage.db.pool.HistoryDatabase;
import t3.maintenance.store.record.DocumentRecord;
import t3.maintenance.store.table.DocumentTable;
import t3.maintenance.store.table.IndexTable;
import t3.maintenance.store.record.CollectionRecord;
import t3.maintenance.store.table.MetadataTable;
import t3.maintenance.store.table.VectorTable;
import t3.utils.gui.dialogs.limits.DateLimit;
import t3.utils.gui.dialogs.limits.DateUnit;
import t3.utils.gui.dialogs.limits.SizeLimit;
import t3.utils.settings.AppPreferences;

class HistoryPurgeTask implements Runnable {

    final HistoryCleaner cleaner;

    HistoryPurgeTask(HistoryCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void run() {
        boolean owner = false;
        try {
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> run");
            // Checked before taking the flag, so a missing directory returns without touching
            // RUNNING.
            if (!Files.exists(HistoryDatabase.DATA_DIR)) {
                Logger.warn(LocalDateTime.now() + cleaner.prefix + " -> file [" + HistoryDatabase.DATA_DIR + "] doesn't exist -> return");
                return;
            }

            // RUNNING is static, so only one purge runs across all cleaners; only the purge that
            // set it clears it in the finally block.
            if (!cleaner.RUNNING.compareAndSet(false, true)) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> one instance is busy with cleaning so return");
                return;
            }
            owner = true;

            boolean enablePurgeHistoryBySizeLimit = AppPreferences.getInstance().isPurgeHistoryBySizeLimitEnabled();
            boolean enablePurgeHistoryByDateLimit = AppPreferences.getInstance().isPurgeHistoryByDateLimitEnabled();

            if (enablePurgeHistoryBySizeLimit) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> enablePurgeHistoryBySizeLimit is enabled");
                SizeLimit sizeLimit = SizeLimit.of(AppPreferences.getInstance().getHistorySizeLimit());
                long sizeOfDirBt = cleaner.sizeExcludingDb();
                long historyLimitBt = sizeLimit.toBytes();
                // Purging starts only when the size strictly exceeds the limit; a directory
                // exactly at the limit is left alone.
                if (sizeOfDirBt > historyLimitBt) {
                    try (Stream<Path> paths = Files.walk(HistoryDatabase.DATA_DIR)) {
                        // Every file is still visited after the size fits: purgeBySize opens it
                        // and loads its collections, but its deletion loop ends at once.
                        for (Path path : paths.toList()) {
                            purgeBySize(historyLimitBt, path);
                            sizeOfDirBt = cleaner.sizeExcludingDb();
                        }
                    }
                } else {
                    Logger.info(LocalDateTime.now() + cleaner.prefix + "-> sizeOfDirBt [" + sizeOfDirBt + "] is <= than historyLimitBt [" + historyLimitBt + "] -> skip cleaning");
                }
            }

            // The age purge runs after the size purge, on whatever entries the size purge left.
            if (enablePurgeHistoryByDateLimit) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> enablePurgeHistoryByDateLimit is enabled");
                DateLimit dateLimit = DateLimit.of(AppPreferences.getInstance().getHistoryDateLimit());
                try (Stream<Path> paths = Files.walk(HistoryDatabase.DATA_DIR)) {
                    for (Path path : paths.toList()) {
                        purgeByAge(dateLimit, path);
                    }
                }
            }

        } catch (Exception ex) {
            Logger.error(ex);
            // Marks the worker thread as interrupted after logging; the exception is not rethrown.
            Thread.currentThread().interrupt();
        } finally {
            if (owner) {
                cleaner.RUNNING.set(false);
            }
        }

    }

    private void purgeByAge(DateLimit dateLimit, Path path) throws SQLException {
        if (!Files.isRegularFile(path)) {
            return;
        }
        // The key database c.db is never purged.
        if (path.getFileName().toString().equals("c.db")) {
            return;
        }
        // Files that the registry already has open are left untouched for this run.
        if (DatabaseRegistry.isOpen(path.toString())) {
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> database is opened, so skip it: " + path);
            return;
        }

        Comparator<EntryRef> entryComparator = (e1, e2) -> cleaner.compareByDate(e1, e2);
        PriorityQueue<EntryRef> queue = new PriorityQueue<>(entryComparator);
        Optional<HistoryDatabase> databaseOpt = DatabaseRegistry.open(path.toString());
        if (databaseOpt.isPresent()) {
            try (Connection conn = databaseOpt.get().getConnection()) {
                DocumentTable docTable = new DocumentTable(() -> conn);
                HashSet<CollectionRecord> collections = loadCollections(conn);

                for (CollectionRecord collection : collections) {
                    String documentId = collection.getDocumentId();
                    String vectorId = collection.getVectorId();
                    docTable.findByCollection(documentId).forEach(record -> queue.add(new EntryRef(vectorId, documentId, record)));
                }

                // Each entry is judged on its own date here, so the oldest-first order does not
                // change which entries are deleted.
                while (!queue.isEmpty()) {
                    EntryRef entry = queue.poll();
                    DocumentRecord doc = entry.record;
                    String vectorId = entry.vectorId;
                    String documentId = entry.documentId;
                    LocalDateTime creationDate = doc.getCreationDate();
                    DistanceMetric metric = doc.getMetric();
                    if (dateLimit.getUnit() == DateUnit.MONTH) {
                        // ChronoUnit counts whole units: created 2 months 10 days ago with a limit
                        // of 2 MONTH gives 2 and is deleted, while 29 days 23 hours with a limit
                        // of 30 DAY gives 29 and is kept. Units other than MONTH and DAY delete
                        // nothing.
                        if (ChronoUnit.MONTHS.between(creationDate, LocalDateTime.now()) >= dateLimit.getAmount()) {
                            deleteEntry(conn, metric, vectorId, documentId);
                        }
                    } else if (dateLimit.getUnit() == DateUnit.DAY) {
                        if (ChronoUnit.DAYS.between(creationDate, LocalDateTime.now()) >= dateLimit.getAmount()) {
                            deleteEntry(conn, metric, vectorId, documentId);
                        }
                    }
                }
            } finally {
                // Try-with-resources closes the connection before this finally runs, and the
                // registry entry is closed even when a deletion throws.
                DatabaseRegistry.close(path.toString());
            }
        } else {
            // Reached when the registry yields no database for the file, which is then skipped.
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> database is opened, so skip it: " + path);
        }

    }

    private void purgeBySize(long historyLimitBt, Path path) throws SQLException {

        if (!Files.isRegularFile(path)) {
            return;
        }
        if (path.getFileName().toString().equals("c.db")) {
            return;
        }
        if (DatabaseRegistry.isOpen(path.toString())) {
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> database is opened, so skip it: " + path);
            return;
        }

        Comparator<EntryRef> entryComparator = (e1, e2) -> cleaner.compareByDate(e1, e2);
        PriorityQueue<EntryRef> queue = new PriorityQueue<>(entryComparator);
        Optional<HistoryDatabase> databaseOpt = DatabaseRegistry.open(path.toString());
        if (databaseOpt.isPresent()) {
            try (Connection conn = databaseOpt.get().getConnection()) {
                DocumentTable docTable = new DocumentTable(() -> conn);

                HashSet<CollectionRecord> collections = loadCollections(conn);
                for (CollectionRecord collection : collections) {
                    String documentId = collection.getDocumentId();
                    String vectorId = collection.getVectorId();
                    // One EntryRef per record, each carrying its collection's vector id, so
                    // several queued entries can share a vector id.
                    docTable.findByCollection(documentId).forEach(record -> queue.add(new EntryRef(vectorId, documentId, record)));
                }
                // oldest entries first, until the directory fits the limit
                while (!queue.isEmpty() && cleaner.sizeExcludingDb() > historyLimitBt) {
                    // The size is measured on disk again before every deletion, so the loop stops
                    // as soon as the files fit; if deleting rows doesn't shrink the files, the
                    // whole queue is deleted.
                    EntryRef entry = queue.poll();
                    DocumentRecord doc = entry.record;
                    String vectorId = entry.vectorId;
                    String documentId = entry.documentId;
                    DistanceMetric metric = doc.getMetric();
                    deleteEntry(conn, metric, vectorId, documentId);
                }
            } finally {
                DatabaseRegistry.close(path.toString());
            }
        } else {
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> database is opened, so skip it: " + path);
        }
    }

    /**
     * Deletes rows for one entry in the order vector, index, document, touching each table only if
     * it reports the id, and filtered by the record's metric. The single commit covers all three
     * deletions; an SQLException rolls them back and is rethrown, which ends the run.
     */
    private void deleteEntry(Connection conn, DistanceMetric metric, String vectorId, String documentId) throws SQLException {
        try {
            VectorTable vectorTable = new VectorTable(() -> conn);
            if (vectorTable.exists(vectorId)) {
                vectorTable.deleteByMetric(vectorId, metric);
            }
            IndexTable indexTable = new IndexTable(() -> conn);
            if (indexTable.exists(vectorId)) {
                indexTable.deleteByMetric(vectorId, metric);
            }
            DocumentTable docTable = new DocumentTable(() -> conn);
            if (docTable.exists(documentId)) {
                docTable.deleteByMetric(documentId, metric);
            }
            conn.commit();
        } catch (SQLException ex) {
            conn.rollback();
            throw ex;
        }

    }

    private HashSet<CollectionRecord> loadCollections(Connection conn) throws SQLException {
        // Collections arrive as a HashSet, so records equal under CollectionRecord's equality are
        // loaded once.
        return new MetadataTable(() -> conn).loadAll();
    }

}
