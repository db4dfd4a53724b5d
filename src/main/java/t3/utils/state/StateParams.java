package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values handed to a view that is rebuilt from saved state: given as name, value, name,
 * value...
 */
public final class StateParams {
    private final Map<String, Object> values = new HashMap<>();

    public StateParams(Object... namesAndValues) {
        // Read as pairs: an odd count throws ArrayIndexOutOfBoundsException, and a name that is
        // not a String throws ClassCastException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    public Object get(String name) {
        return values.get(name);
    }
}
