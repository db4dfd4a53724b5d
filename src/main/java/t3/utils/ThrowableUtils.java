package t3.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

/** Reads exceptions and their chains of causes. */
public final class ThrowableUtils {

    private ThrowableUtils() {
    }

    /** The messages of the exception and each of its causes, one a line, without repeats. */
    public static String extractMessage(Throwable t, Function<Throwable, String> message) {
        // Insertion order is kept and repeats are dropped, e.g. a wrapper that repeats its cause's
        // message prints it once.
        Set<String> lines = new LinkedHashSet<>();
        // A cause that is the exception itself ends the walk.
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            String text = message.apply(c);
            // Null or blank messages are skipped, so the result may be "".
            if (text != null && !text.isBlank()) {
                lines.add(text);
            }
        }
        return String.join("\n", lines);
    }

    public static String stackTraceOf(Throwable t) {
        StringWriter out = new StringWriter();
        // Prints the whole chain, causes included.
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** The first exception in the chain of the given type, or null. */
    public static <T extends Throwable> T findCause(Throwable t, Class<T> type) {
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        return null;
    }
}
