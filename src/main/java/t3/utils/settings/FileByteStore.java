package t3.utils.settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;

public class FileByteStore implements ByteStore {
    private final File file;

    public FileByteStore(File file) {
        this.file = file;
    }

    @Override
    public void write(byte[] value) throws IOException {
        writeAtomically(file, value);
    }

    /**
     * Data is written to a temp file, then moved over the target, so readers see the old or the
     * new content, never a partial write.
     */
    private static void writeAtomically(File file, byte[] value) throws IOException {
        // The buffer sits next to the target, on its file system, so the move can be atomic.
        Path buffer = Files.createTempFile(file.getAbsoluteFile().toPath().getParent(), "t3", "buffer");
        Files.write(buffer, value);
        try {
            // Atomic where the file system supports it, plain replace otherwise
            Files.move(buffer, file.toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException anse) {
            // Fallback replace, used when the file system has no atomic move.
            Files.move(buffer, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public byte[] read() throws IOException {
        return FileUtils.readFileToByteArray(file);
    }
}
