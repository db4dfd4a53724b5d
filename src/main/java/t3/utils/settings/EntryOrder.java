/*
 * The two choices for which end of a document set to take. Each has a display text, a short stored
 * code and a sort sign.
 */
package t3.utils.settings;

import java.util.Arrays;

public enum EntryOrder {
    FIRST_ENTRIES(1),
    LAST_ENTRIES(-1);

    /**
     * Sort direction, +1 for the first entries and -1 for the last entries.
     */
    private int sort;

    EntryOrder(int sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        switch (this) {
            case FIRST_ENTRIES:
                return "First documents of the set";
            case LAST_ENTRIES:
                return "Last documents of the set";
        }
        return super.toString();
    }

    /**
     * Matches the display text from toString, e.g. "First documents of the set" gives
     * FIRST_ENTRIES. Unknown or null text gives LAST_ENTRIES.
     */
    public static EntryOrder fromString(String text) {
        return Arrays.stream(EntryOrder.values()).filter(v -> v.toString().equals(text)).findFirst().orElse(EntryOrder.LAST_ENTRIES);
    }

    public String encode(){
        switch (this) {
            case FIRST_ENTRIES:
                return "First";
            case LAST_ENTRIES:
                return "Last";
        }
        return "";
    }

    /**
     * Matches the stored code from encode, e.g. "First" gives FIRST_ENTRIES. Any other value,
     * including null or a non-string, gives LAST_ENTRIES.
     */
    public static EntryOrder decode(Object value){
        return Arrays.stream(EntryOrder.values()).filter(v -> v.encode().equals(value)).findFirst().orElse(EntryOrder.LAST_ENTRIES);
    }

    public int getSort(){
        return sort;
    }

}
