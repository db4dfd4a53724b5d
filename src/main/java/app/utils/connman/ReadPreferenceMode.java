/*
 * Ties each choice offered to the user to the driver's matching read preference.
 */
package app.utils.connman;

import com.mongodb.ReadPreference;

/**
 * Read preference of a replica set, sharded or SRV connection.
 */
public enum ReadPreferenceMode {
    PRIMARY(ReadPreference.primary()),
    PRIMARY_PREFERRED(ReadPreference.primaryPreferred()),
    SECONDARY(ReadPreference.secondary()),
    SECONDARY_PREFERRED(ReadPreference.secondaryPreferred()),
    NEAREST(ReadPreference.nearest());

    /**
     * DEFAULT is the mode to use when none has been chosen.
     */
    public static final ReadPreferenceMode DEFAULT = PRIMARY;

    private final ReadPreference readPreference;

    ReadPreferenceMode(ReadPreference readPreference) {
        this.readPreference = readPreference;
    }

    /**
     * Gives the driver's name for the mode, so SECONDARY_PREFERRED prints as "secondaryPreferred",
     * the form a connection string's readPreference option takes.
     */
    @Override
    public String toString() {
        return readPreference.getName();
    }
}
