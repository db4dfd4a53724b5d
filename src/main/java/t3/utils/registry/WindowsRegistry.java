package t3.utils.registry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

/**
 * Reads the program's policy values, which Group Policy writes to the Windows registry. Only
 * meaningful on Windows; elsewhere nothing is found.
 */
public final class WindowsRegistry {

    /** Where Group Policy puts the program's settings. */
    static final String POLICY_KEY = "HKLM\\SOFTWARE\\Policies\\Datavale";

    private WindowsRegistry() {
    }

    /**
     * @return the value's data, or null when the value is not set or cannot be read
     */
    public static String readValue(String name) {
        try {
            // Errors share the output stream, so a single read drains the process and it cannot
            // stall on a full error pipe.
            Process process = new ProcessBuilder("reg", "query", POLICY_KEY, "/v", name)
                    .redirectErrorStream(true).start();
            // Reads to the end of the stream before waiting, so the process cannot block on a full
            // output pipe.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // A timeout or a non-zero exit gives null.
            if (!process.waitFor(10, TimeUnit.SECONDS) || process.exitValue() != 0) {
                return null;
            }
            return parseValue(output, name);
        } catch (IOException e) {
            Logger.warn(e, "Cannot read the registry value " + name);
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** Picks the data out of a "reg query" line such as {@code    Name    REG_SZ    data}. */
    static String parseValue(String output, String name) {
        for (String line : output.split("\\R")) {
            // Splits on tabs or runs of two or more spaces, into at most three parts, so data with
            // single spaces stays whole. For example, "DisableAiHelper    REG_SZ    1" gives name,
            // type and "1". Names match without regard to case.
            String[] parts = line.trim().split("\\s{2,}|\\t", 3);
            if (parts.length == 3 && parts[0].equalsIgnoreCase(name) && parts[1].startsWith("REG_")) {
                return parts[2].trim();
            }
        }
        return null;
    }
}
