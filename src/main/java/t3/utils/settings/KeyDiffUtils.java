package t3.utils.settings;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

/**
 * Keys of currentKeys that are absent from availableProjects; both sets are Guava views and not
 * copies.
 */
public class KeyDiffUtils {

    public static Set difference(final Set currentKeys, final Map availableProjects) {
        final Set projectNames = Sets.intersection(currentKeys, availableProjects.keySet());
        return Sets.difference(currentKeys, projectNames);
    }
}
