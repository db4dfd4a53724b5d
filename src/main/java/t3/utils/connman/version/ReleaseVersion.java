/*
 * Parses and orders release versions of up to three dot-separated numbers. fromString checks the
 * text against a pattern, then fills a zero-initialised array, so shorter forms are padded with 0.
 * compareTo orders by year, then month, then patch, and equals and hashCode follow the same three
 * fields.
 */
package t3.utils.connman.version;

import java.util.Optional;

/** A program release, "year.month.patch" such as 2023.4.1, ordered oldest first. */
public final class ReleaseVersion implements Comparable<ReleaseVersion> {

    private final int year;
    private final int month;
    private final int patch;

    private ReleaseVersion(int year, int month, int patch) {
        this.year = year;
        this.month = month;
        this.patch = patch;
    }

    public static ReleaseVersion of(int year, int month, int patch) {
        return new ReleaseVersion(year, month, patch);
    }

    /** "2023.4.1", "2023.4" or "2023"; missing parts are 0. Anything else gives empty. */
    public static Optional<ReleaseVersion> fromString(String text) {
        // The text is trimmed, and the pattern takes one to three digit groups, so "2023.4.1.2",
        // "v2023" or "" give empty.
        if (text == null || !text.trim().matches("\\d+(\\.\\d+){0,2}")) {
            return Optional.empty();
        }
        String[] parts = text.trim().split("\\.");
        // Java zero-fills the array, so parts missing from the text stay 0 and "2023.4" becomes
        // 2023.4.0.
        int[] numbers = new int[3];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            // A group can pass the pattern and still overflow int, such as a year of 99999999999,
            // and it ends up here.
            return Optional.empty();
        }
        return Optional.of(new ReleaseVersion(numbers[0], numbers[1], numbers[2]));
    }

    @Override
    public int compareTo(ReleaseVersion other) {
        int result = Integer.compare(year, other.year);
        if (result == 0) {
            result = Integer.compare(month, other.month);
        }
        if (result == 0) {
            result = Integer.compare(patch, other.patch);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality goes through compareTo, so versions read from "2023.4" and "2023.4.0" are
        // equal.
        return o instanceof ReleaseVersion && compareTo((ReleaseVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as compareTo, so equal versions hash alike.
        return (year * 31 + month) * 31 + patch;
    }

    @Override
    public String toString() {
        return year + "." + month + "." + patch;
    }
}
