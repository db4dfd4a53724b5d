package app.utils.connman;

/** Where a connection's query-history settings come from. */
public enum HistoryMode {
    /** The history size set in Preferences > Query. */
    GLOBAL_DEFAULT
}
