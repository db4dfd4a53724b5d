/*
 * Orders DiffEntry objects by comparing, as strings, the left item's text followed by the right
 * item's text, with a missing item adding nothing.
 */
package t3.maintenance;

import java.util.Comparator;

import t3.compare.results.entries.DiffEntry;

class EntryComparator implements Comparator {
    final DiffModel owner;

    EntryComparator(DiffModel owner) {
        this.owner = owner;
    }

    public int compareByKeys(DiffEntry o1, DiffEntry o2) {
        // Concatenating without a separator makes left "a" with right "bc" and left "ab" with
        // right "c" both give "abc", so they compare as equal.
        String key1 = (o1.getLeftItem() == null ? "" : o1.getLeftItem().toString());
        key1 += (o1.getRightItem() == null ? "" : o1.getRightItem().toString());

        String key2 = (o2.getLeftItem() == null ? "" : o2.getLeftItem().toString());
        key2 += (o2.getRightItem() == null ? "" : o2.getRightItem().toString());

        return key1.compareTo(key2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Any argument that is not a DiffEntry causes a ClassCastException here.
        return compareByKeys((DiffEntry) o1, (DiffEntry) o2);
    }
}
