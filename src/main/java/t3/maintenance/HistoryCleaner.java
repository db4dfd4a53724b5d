/*
 * Cleans the history data directory. cleanStaleDirectory first tries to rename the whole directory
 * aside with a timestamp suffix, then deletes the files under the renamed copy and the copy
 * itself. If renaming fails, it deletes only the regular files in place and keeps the directory
 * tree. start hands a single HistoryPurgeTask to a one-thread executor and shuts it down. That
 * task reads the shared RUNNING flag, the log prefix, sizeExcludingDb and compareByDate from here.
 */
package t3.maintenance;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import t3.maintenance.storage.db.pool.HistoryDatabase;
import t3.utils.ThreadFactories;

public class HistoryCleaner {

    final String prefix = "[ " + HistoryCleaner.class.getSimpleName() + " ] ";
    /**
     * Static, so every cleaner instance shares it; HistoryPurgeTask sets and clears it to keep
     * purges from overlapping.
     */
    static final AtomicBoolean RUNNING = new AtomicBoolean(false);

    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.named(HistoryCleaner.class.getSimpleName()));

    public static void cleanStaleDirectory() {
        try {
            if(!Files.exists(HistoryDatabase.DATA_DIR)) {
                return;
            }
            Optional<Path> dirRenamedForDeletionOpt = renameForDeletion();
            if(dirRenamedForDeletionOpt.isPresent()) {
                Path dirRenamedForDeletion = dirRenamedForDeletionOpt.get();
                deleteFilesUnder(dirRenamedForDeletion);
                // deleteFilesUnder leaves the subdirectories behind, so deleteDirectory removes
                // the emptied tree that remains.
                FileUtils.deleteDirectory(dirRenamedForDeletion.toFile());
            } else {
                // Only regular files go here; the data directory and its subdirectories stay in
                // place.
                deleteFilesUnder(HistoryDatabase.DATA_DIR);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private static void deleteFilesUnder(Path dir) throws IOException {
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path currentPath : paths.toList()) {
                if (Files.isRegularFile(currentPath)) {
                    Files.deleteIfExists(currentPath);
                }
            }
        }
    }

    private static Optional<Path> renameForDeletion() {
        String newName = null;
        try {
            // The new name is a sibling of the data directory of the form
            // <dir>_<millis>_delete_me, so the original path is free as soon as the rename
            // succeeds.
            newName = HistoryDatabase.DATA_DIR.toString() + "_" + System.currentTimeMillis() + "_delete_me" ;
            if(HistoryDatabase.DATA_DIR.toFile().renameTo(new File(newName))) {
                return Optional.of(Path.of(newName));
            } else {
                return Optional.empty();
            }
        } catch (Exception ex) {
            Logger.error(ex);
            try {
                if (newName != null) {
                    // After an exception, any path already created under the new name is removed;
                    // failures here are only logged.
                    Files.deleteIfExists(Path.of(newName));
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return Optional.empty();
    }


    public void start() {

        executor.execute(new HistoryPurgeTask(this));

        // shutdown still lets the queued task run, but any later start call on this cleaner is
        // rejected with RejectedExecutionException.
        executor.shutdown();
    }

    /**
     * Size of the data directory without size of c.db file which cannot be cleaned
     */
    final long sizeExcludingDb() {
        long sizeCDb = 0;
        Path cDbPath = Path.of(HistoryDatabase.DATA_DIR.toString(), File.separator, "c.db");
        if(Files.exists(cDbPath)) {
            sizeCDb = FileUtils.sizeOf(cDbPath.toFile());
        }
        // Example: a 500-byte directory with a 120-byte c.db gives 380; if c.db is absent, the
        // full directory size is returned.
        return FileUtils.sizeOfDirectory(HistoryDatabase.DATA_DIR.toFile()) - sizeCDb;
    }

    final int compareByDate(EntryRef e1, EntryRef e2) {
        // Ascending by creation date, so a PriorityQueue built on this hands out the oldest record
        // first.
        return e1.record.getCreationDate().compareTo(e2.record.getCreationDate());
    }


}
