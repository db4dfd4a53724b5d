/*
 * A small byte storage contract: write replaces the stored content and read returns it, either of
 * which may fail with IOException.
 */
package t3.utils.settings;

import java.io.IOException;

public interface ByteStore {
    void write(byte[] value) throws IOException;
    byte[] read() throws IOException;

}
