/*
 * Vacuums the history databases once, in the background. scheduleVacuum compares a counter in
 * preferences with the threshold. Below it, the method runs vacuumDatabases on the background
 * executor and, on success, sets the counter to 1 and saves, so later calls get an already
 * completed future. vacuumDatabases walks the data directory, skips non-files and c.db, opens each
 * other database through the registry, vacuums its index table inside a transaction and closes it
 * again.
 */
package t3.maintenance;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import t3.maintenance.storage.db.pool.DatabaseRegistry;
import t3.maintenance.storage.db.pool.HistoryDatabase;
import t3.maintenance.store.table.IndexTable;
import t3.utils.concurrent.AppExecutors;
import t3.utils.settings.AppPreferences;

public class DatabaseVacuum {


    /**
     * With threshold 1 a stored counter of 0 triggers a run, and after a successful run the
     * counter is 1, so 1 < 1 fails and no further vacuum starts.
     */
    private final int threshold = 1;

    public CompletableFuture scheduleVacuum() {
        int currentCounter = AppPreferences.getInstance().getVacuumCounter();
        if (currentCounter < threshold) {
            // handle turns any outcome into a normal completion with null: a failure is only
            // logged, and because the counter is left unchanged, the next call tries again.
            return CompletableFuture.runAsync(this::vacuumDatabases, AppExecutors.BACKGROUND).handle((result, ex) -> {
                if (ex == null) {
                    AppPreferences.getInstance().setVacuumCounter(1);
                    AppPreferences.getInstance().save();
                } else {
                    Logger.error(ex);
                }
                return null;
            });
        } else {
            return CompletableFuture.completedFuture(null);
        }
    }

    private void vacuumDatabases() {
        try {
            if (!Files.exists(HistoryDatabase.DATA_DIR)) {
                return;
            }

            try (Stream<Path> paths = Files.walk(HistoryDatabase.DATA_DIR)) {
                for (Path path : paths.toList()) {
                    if (!Files.isRegularFile(path)) {
                        continue;
                    }
                    if (path.getFileName().toString().equals("c.db")) {
                        continue;
                    }
                    // If the registry gives no database for the file, the file is skipped and
                    // nothing is closed for it.
                    Optional<HistoryDatabase> databaseOpt = DatabaseRegistry.open(path.toString());

                    if (databaseOpt.isPresent()) {
                        try (Connection conn = databaseOpt.get().getConnection()) {
                            // Auto-commit is switched off so the vacuum either commits as a whole
                            // or is rolled back before the exception is rethrown.
                            conn.setAutoCommit(false);
                            try {
                                new IndexTable(() -> conn).vacuum();
                                conn.commit();
                            } catch (SQLException e) {
                                conn.rollback();
                                throw e;
                            }
                        } finally {
                            // Runs even when the vacuum throws, so the registry entry for this
                            // file is closed whatever the outcome.
                            DatabaseRegistry.close(path.toString());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // The first failure ends the whole walk, so files after it are not vacuumed in this
            // run.
            throw new java.util.concurrent.CompletionException(ex);
        }
    }
}
