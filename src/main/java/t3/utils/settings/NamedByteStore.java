/*
 * A ByteStore that passes each write and read straight to a ByteContainer created from the given
 * name.
 */
package t3.utils.settings;

import java.io.IOException;

import t3.storage.buffer.ByteContainer;

public class NamedByteStore implements ByteStore {
    private final ByteContainer buffer;

    public NamedByteStore(String name) {
        // One container per store instance, keyed by the name passed in.
        this.buffer = new ByteContainer(name);
    }

    @Override
    public void write(byte[] value) throws IOException {
        buffer.write(value);
    }

    @Override
    public byte[] read() throws IOException {
        return buffer.read();
    }
}
