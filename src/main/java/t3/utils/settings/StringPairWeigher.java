/*
 * Guava cache weigher that weighs each key and value pair by total character count.
 */
package t3.utils.settings;

import com.google.common.base.Strings;
import com.google.common.cache.Weigher;

class StringPairWeigher implements Weigher<String, String> {

    /**
     * A null key or value counts as length zero, e.g. ("ab", null) weighs 2 and ("ab", "cde")
     * weighs 5.
     */
    public int weighLength(String key, String value) {
        return Strings.nullToEmpty(key).length() + Strings.nullToEmpty(value).length();
    }

    @Override
    public int weigh(String key, String value) {
        return weighLength(key, value);
    }
}
