package app.utils.connman;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Hosts that are always opened read-only: a direct (non-SSH) connection whose host display
 * matches one of the patterns. No part of the program fills the list yet.
 */
public final class HostMatcher {

    /**
     * Readers iterate a snapshot, so matching needs no lock while the list changes.
     */
    private static final List<Pattern> readOnlyHosts = new CopyOnWriteArrayList<>();

    private HostMatcher() {
    }

    public static boolean matches(boolean useSsh, String hostDisplay) {
        // SSH connections never match. A pattern must match the whole host display, not part of
        // it.
        if (useSsh || hostDisplay == null) {
            return false;
        }
        return readOnlyHosts.stream().anyMatch(p -> p.matcher(hostDisplay).matches());
    }
}
