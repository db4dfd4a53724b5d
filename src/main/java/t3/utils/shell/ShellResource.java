package t3.utils.shell;

import java.io.IOException;

/**
 * A resource the shell holds and must release. close may throw IOException.
 */
public interface ShellResource {
    /**
     * Closes the shell resource.
     *
     * @throws IOException if there's an error closing the stream.
     */
    void close() throws IOException;
}
