/*
 * Drains a child process's output on its own daemon thread and logs each line at info level, so
 * the child does not stall on a full pipe and the thread cannot keep the JVM alive.
 */
package t3.installer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.pmw.tinylog.Logger;

/**
 * Background thread that drains a process's stdout stream and logs each line.
 */
class ProcessOutputLogger extends Thread
{
    private final InputStream stream;

    ProcessOutputLogger(InputStream stream)
    {
        this.stream = stream;
        setDaemon(true);
    }

    @Override
    public void run()
    {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)))
        {
            String line;
            // readLine returns null at end of stream, once the child closes its output, and that
            // ends the thread.
            while ((line = reader.readLine()) != null)
            {
                Logger.info(line);
            }
        }
        catch (IOException e)
        {
            Logger.error(e, "Error reading subprocess stream: {}", e.getMessage());
        }
    }
}
