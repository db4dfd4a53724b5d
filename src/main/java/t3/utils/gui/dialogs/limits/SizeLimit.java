package t3.utils.gui.dialogs.limits;

import java.util.Locale;

/**
 * A history size limit, written as an amount and a unit such as "500 MB" or "1 GB".
 */
public final class SizeLimit {
    private final long amount;
    private final String unit;

    private SizeLimit(long amount, String unit) {
        this.amount = amount;
        this.unit = unit;
    }

    /** Throws IllegalArgumentException for text that is not "amount unit" with unit B, KB, MB, GB or TB. */
    public static SizeLimit of(String text) {
        String[] parts = text.trim().split("\\s+");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Not a size limit: " + text);
        }
        String unit = parts[1].toUpperCase(Locale.ROOT);
        // Called only to check the unit, so an unknown unit throws before the amount is parsed.
        multiplier(unit);
        return new SizeLimit(Long.parseLong(parts[0]), unit);
    }

    private static long multiplier(String unit) {
        return switch (unit) {
            case "B" -> 1L;
            case "KB" -> 1024L;
            // Binary multiples: "500 MB" is 500 x 1048576 = 524288000 bytes.
            case "MB" -> 1024L * 1024;
            case "GB" -> 1024L * 1024 * 1024;
            case "TB" -> 1024L * 1024 * 1024 * 1024;
            default -> throw new IllegalArgumentException("Unknown size unit: " + unit);
        };
    }

    public long toBytes() {
        // The product is unchecked; TB amounts above 8388607 wrap past Long.MAX_VALUE.
        return amount * multiplier(unit);
    }

    @Override
    public String toString() {
        return amount + " " + unit;
    }
}
