package t3.storage.buffer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bytes kept in memory under a name: containers made with the same name share their content for
 * the life of the program. Each write replaces the whole content.
 */
public class ByteContainer {
    /**
     * Static, so every container with one name sees the same bytes. Nothing is ever removed.
     */
    private static final Map<String, byte[]> CONTENTS = new ConcurrentHashMap<>();

    private final String name;

    public ByteContainer(String name) {
        this.name = name;
    }

    public void write(byte[] value) {
        // Cloned here and on read so no caller can change the stored bytes afterwards. A null
        // value throws NullPointerException.
        CONTENTS.put(name, value.clone());
    }

    public byte[] read() throws IOException {
        byte[] value = CONTENTS.get(name);
        if (value == null) {
            throw new IOException("Nothing stored under " + name);
        }
        return value.clone();
    }
}
