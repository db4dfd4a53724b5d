package app.utils.connman;

/**
 * How a connection keeps its query history: the mode, and the value that goes with it (none for
 * the global default). Both are written with the connection as text.
 */
public class HistorySetting {
    private final HistoryMode primary;
    private final String extension;

    public HistorySetting(HistoryMode primary) {
        this.primary = primary;
        // The global default carries no value, so it is empty rather than null and is written as
        // an empty string.
        this.extension = "";
    }

    public HistoryMode getPrimary() {
        return primary;
    }

    public String getExtension() {
        return extension;
    }
}
