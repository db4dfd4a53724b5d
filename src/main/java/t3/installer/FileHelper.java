/*
 * Static helpers for the installer: one sets execute permission on a file, trying POSIX
 * permissions first and falling back to java.io.File flags, and one deletes a whole tree through
 * DeletingFileVisitor.
 */
package t3.installer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.utils.Platform;

/**
 * Shared file-system helpers for installer classes.
 */
public final class FileHelper {

    private FileHelper() { }

    public static void markExecutable(Path path) {
        try {
            if (path == null) {
                return;
            }
            if (!Files.exists(path)) {
                return;
            }
            File file = path.toFile();
            // Windows skips the POSIX step and uses the File flag alone.
            if (Platform.isWindows()) {
                file.setExecutable(true);
                return;
            }
            try {
                // rwxr-xr-x gives the owner read, write and execute and everyone else read and
                // execute; a file system without POSIX attributes throws here and drops to the
                // catch.
                Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rwxr-xr-x");
                Files.setPosixFilePermissions(path, perms);
            } catch (Exception e) {
                try {
                    // Tries execute for all users first, then owner only if that call reports
                    // failure.
                    if (!file.setExecutable(true, false)) {
                        file.setExecutable(true);
                    }
                } catch (SecurityException se) {
                    Logger.warn("[MCPInstallerSupport] Could not set executable flag for " + path + ": " + se.getMessage());
                }
            }
        }
        catch (Exception e) {
            Logger.warn("[MCPInstallerSupport] Could not set executable flag for " + path + ": " + e.getMessage());
        }
    }

    public static void deleteTree(Path root) throws IOException {
        // A null or absent root is a no-op, so callers can clean up unconditionally.
        if (root == null || !Files.exists(root)) {
            return;
        }
        Files.walkFileTree(root, new DeletingFileVisitor());
    }
}
