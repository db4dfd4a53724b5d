package t3.utils.export;

import java.util.Objects;

/**
 * Where an export writes: the output file path and its character set. The short field names are
 * those of the persisted form (ScriptJob.registerConverters).
 */
public class ExportSettings {

    /** Output file path. */
    String axZ;

    /** Character set of the output file. */
    String bSB;

    public ExportSettings(String path, String charset) {
        this.axZ = path;
        this.bSB = charset;
    }

    public String getPath() {
        return axZ;
    }

    public String getCharset() {
        return bSB;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExportSettings && Objects.equals(axZ, ((ExportSettings) o).axZ)
                && Objects.equals(bSB, ((ExportSettings) o).bSB);
    }

    @Override
    public int hashCode() {
        return Objects.hash(axZ, bSB);
    }
}
