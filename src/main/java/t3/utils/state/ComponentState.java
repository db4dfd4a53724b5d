package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved state of a view, as named values; a view rebuilt from it reads them back.
 */
public class ComponentState {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String name, Object value) {
        // Putting a name again replaces its value; a missing name reads as null.
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }
}
