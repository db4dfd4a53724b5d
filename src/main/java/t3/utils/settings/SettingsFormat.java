package t3.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * How a SettingsMap is written to and read from a stream.
 */
public abstract class SettingsFormat {

    public abstract void write(SettingsMap settingsMap, OutputStream to) throws IOException;

    /**
     * Fills the given map rather than returning a new one; NamedStore hands in its own map.
     */
    public abstract void read(SettingsMap settingsMap, InputStream from) throws IOException;
}
