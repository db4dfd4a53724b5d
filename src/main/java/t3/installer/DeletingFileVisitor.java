/*
 * Deletes a directory tree bottom-up under Files.walkFileTree: files go as they are visited, and
 * each directory only once the walk leaves it, when its entries are already gone.
 */
package t3.installer;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * File visitor that deletes files and directories during a tree traversal.
 */
class DeletingFileVisitor extends SimpleFileVisitor<Path> {
    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        return deleteEntry(file, attrs);
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        return finishDirectory(dir, exc);
    }

    public FileVisitResult deleteEntry(Path file, BasicFileAttributes attrs) throws IOException {
        Files.deleteIfExists(file);
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult finishDirectory(Path dir, IOException exc) throws IOException {
        // A non-null exc means iterating this directory failed; rethrowing aborts the walk instead
        // of deleting a directory that may still hold entries.
        if (exc != null) {
            throw exc;
        }
        Files.deleteIfExists(dir);
        return FileVisitResult.CONTINUE;
    }
}
