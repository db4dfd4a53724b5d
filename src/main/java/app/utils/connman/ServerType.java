/*
 * Lists the server layouts a connection can have, each with the label shown to the user.
 */
package app.utils.connman;

/**
 * How the servers of a connection are laid out.
 */
public enum ServerType {
    STANDALONE("Standalone"),
    REPLICA_SET("Replica Set"),
    SHARDED_CLUSTER("Sharded Cluster"),
    DNS_SEEDLIST("DNS Seedlist (SRV)");

    /**
     * New connections start as a single server unless told otherwise.
     */
    public static final ServerType DEFAULT = STANDALONE;

    private final String displayName;

    ServerType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isStandalone() {
        return this == STANDALONE;
    }

    public boolean isShardedCluster() {
        return this == SHARDED_CLUSTER;
    }

    /**
     * Returns the label rather than the constant name, so widgets that show toString list
     * DNS_SEEDLIST as "DNS Seedlist (SRV)".
     */
    @Override
    public String toString() {
        return displayName;
    }
}
