package app.utils.connman;

/**
 * Whether the servers are listed (mongodb://) or looked up in DNS (mongodb+srv://).
 */
public enum ConnectionStringFormat {
    STANDARD,
    SRV;

    /**
     * The format used when a connection has none of its own.
     */
    public static final ConnectionStringFormat DEFAULT = STANDARD;

    public boolean isSRV() {
        return this == SRV;
    }
}
