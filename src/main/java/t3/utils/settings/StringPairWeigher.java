package t3.utils.settings;

import com.google.common.base.Strings;
import com.google.common.cache.Weigher;

/**
 * Weighs a cache entry by the total length of key and value, with null counted as zero; "ab" and
 * "cde" weigh 5.
 */
class StringPairWeigher implements Weigher<String, String> {

    public int weighLength(String str1, String str2) {
        return Strings.nullToEmpty(str1).length() + Strings.nullToEmpty(str2).length();
    }

    @Override
    public int weigh(String str1, String str2) {
        return weighLength(str1, str2);
    }
}
