package t3.utils.export;

import java.util.Objects;

/**
 * Where an export writes: the output file path and its character set. Its fields are persisted
 * under the names set in ScriptJob.registerConverters.
 */
public class ExportSettings {

    /** Output file path. */
    String path;

    /** Character set of the output file. */
    String charset;

    /**
     * Either value may be null; equality treats two nulls as equal.
     */
    public ExportSettings(String path, String charset) {
        this.path = path;
        this.charset = charset;
    }

    public String getPath() {
        return path;
    }

    public String getCharset() {
        return charset;
    }

    /**
     * Equal path and charset make equal settings; this holds only while neither field is changed
     * after the object is put in a hash set or map.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ExportSettings && Objects.equals(path, ((ExportSettings) o).path)
                && Objects.equals(charset, ((ExportSettings) o).charset);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, charset);
    }
}
