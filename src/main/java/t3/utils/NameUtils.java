package t3.utils;

import java.util.Collection;

/** Name helpers. */
public final class NameUtils {

    private NameUtils() {
    }

    /** The name itself when free, else the first free "name (n)" counting from 1. */
    public static String makeUnique(String name, Collection<String> existing) {
        String candidate = name;
        // With "a" and "a (1)" taken this gives "a (2)". A suffix already in the name is not
        // parsed: for a taken "a (1)" it gives "a (1) (1)".
        for (int i = 1; existing.contains(candidate); i++) {
            candidate = name + " (" + i + ")";
        }
        return candidate;
    }
}
