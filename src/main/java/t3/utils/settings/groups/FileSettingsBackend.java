package t3.utils.settings.groups;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.pmw.tinylog.Logger;

import t3.utils.settings.FileByteStore;

/**
 * File-backed {@link SettingsBackend}. Persists entries as a JSON document.
 *
 * <p>Thread-safety: instances are guarded by a {@link ReentrantReadWriteLock}
 * so concurrent reads can proceed in parallel while writes block readers
 * (and other writers) for the duration of the file I/O.</p>
 */
public class FileSettingsBackend implements SettingsBackend {
    /**
     * One file holds every section. Each call parses the whole file, and each put rewrites it
     * whole.
     */
    private final Path filePath;
    /**
     * serializeNulls keeps members set to JSON null in the file, so they still count as present
     * after a reload.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Coordinates access only through this instance. Other instances or processes using the same
     * file are not covered.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public FileSettingsBackend(Path filePath) {
        this.filePath = filePath;
    }

    /**
     * A missing file, a read error, malformed JSON or a non-object root all yield an empty root;
     * errors are only logged.
     */
    private JsonObject readFile() {
        try {
            if (!Files.exists(filePath)) {
                return new JsonObject();
            }

            String content = Files.readString(filePath);
            // getAsJsonObject throws IllegalStateException for a non-object root, which the catch
            // turns into an empty root.
            return JsonParser.parseString(content).getAsJsonObject();
        } catch (IOException | IllegalStateException | JsonSyntaxException e) {
            Logger.error(e);
            return new JsonObject();
        }
    }

    private void writeFile(JsonObject content) throws IOException {
        // Written beside the file and moved over it, so an interrupted write leaves the old file whole.
        new FileByteStore(filePath.toFile()).write(gson.toJson(content).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public JsonObject getSection(String sectionName) {
        // The read lock lets getSection calls parse in parallel. putSection's write lock excludes
        // them while the file is rewritten.
        lock.readLock().lock();
        try {
            JsonObject root = readFile();
            if (root.has(sectionName)) {
                // Comes from a fresh parse, so callers may modify it without touching the file.
                return root.get(sectionName).getAsJsonObject();
            }
            return new JsonObject();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void putSection(String sectionName, JsonObject section) {
        lock.writeLock().lock();
        try {
            // Re-read under the write lock so sections written by earlier puts are kept when the
            // whole document is rewritten.
            JsonObject root = readFile();
            root.add(sectionName, section);
            writeFile(root);
        } catch (IOException e) {
            // Write failures are logged and swallowed, so callers cannot tell the value was not
            // persisted.
            Logger.error(e);
        } finally {
            lock.writeLock().unlock();
        }
    }
}
