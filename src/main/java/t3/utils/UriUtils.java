package t3.utils;

import java.net.URI;

/** URI helpers. */
public final class UriUtils {

    private UriUtils() {
    }

    /** Throws IllegalArgumentException for text that is not a URI. */
    public static URI parseUri(String text) {
        // Surrounding whitespace is removed first; null text throws NullPointerException.
        return URI.create(text.trim());
    }
}
