package t3.utils.settings;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

/**
 * Keys of currentKeys that are not keys of entries; both sets are Guava views and not
 * copies.
 */
public class KeyDiffUtils {

    public static Set difference(final Set currentKeys, final Map entries) {
        final Set sharedKeys = Sets.intersection(currentKeys, entries.keySet());
        return Sets.difference(currentKeys, sharedKeys);
    }
}
