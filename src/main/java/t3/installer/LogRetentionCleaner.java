/*
 * Removes aged log files from a directory tree: deleteOldLogs walks it, keeps regular files whose
 * names end in "_log", and deletes those last modified before now minus the retention days,
 * returning how many it removed.
 */
package t3.installer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

/**
 * Deletes MCP server log files older than a specified number of days.
 */
public class LogRetentionCleaner {
    public static final long DEFAULT_RETENTION_DAYS = 7;
    private final Path logPath;
    private final long retentionDays;

    public LogRetentionCleaner(Path logPath, long retentionDays) {
        if (logPath == null) {
            throw new IllegalArgumentException("logPath must not be null");
        }
        if (retentionDays < 0) {
            throw new IllegalArgumentException("retentionDays must be >= 0");
        }
        this.logPath = logPath;
        this.retentionDays = retentionDays;
    }

    /**
     * Deletes log files anywhere under logPath whose name ends with "_log"
     * and whose last-modified time is older than retentionDays.
     *
     * @return number of deleted files
     * @throws IOException if traversal fails
     */
    public int deleteOldLogs() throws IOException {
        if (!Files.exists(logPath) || !Files.isDirectory(logPath)) {
            Logger.debug("Log directory does not exist: {}", logPath);
            return 0;
        }

        // With 7 days the cutoff is 604,800,000 ms before now; with 0 it is now, so any file
        // modified earlier qualifies. A huge value saturates toMillis at Long.MAX_VALUE, the
        // cutoff goes far negative and nothing is deleted.
        long cutoffMillis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(retentionDays);

        // A counter object because the lambda below cannot assign to a local int.
        AtomicInteger deletedCount = new AtomicInteger(0);

        // The stream holds open directory handles, so try-with-resources closes it; the walk also
        // yields logPath itself, which the regular-file filter drops.
        try (Stream<Path> stream = Files.walk(logPath)) {
            stream
                    .filter(Files::isRegularFile)
                    .filter(p -> {
                        Path filename = p.getFileName();
                        return filename != null && filename.toString().endsWith("_log");
                    })
                    .forEach(p -> {
                        try {
                            long lastModified = Files.getLastModifiedTime(p).toMillis();
                            if (lastModified < cutoffMillis) {
                                Files.delete(p);
                                deletedCount.incrementAndGet();
                                Logger.info("Deleted old log file: {}", p);
                            }
                        } catch (IOException e) {
                            // A failure on one file is logged and skipped so the rest are still
                            // processed.
                            Logger.warn(e, "Failed to inspect/delete file: {}", p);
                        }
                    });
        }

        return deletedCount.get();
    }
}
