package t3.utils.gui.dialogs.limits;

import java.util.Locale;

/**
 * A history age limit, written as an amount and a unit such as "6 MONTH" or "2 DAY".
 */
public final class DateLimit {
    private final int amount;
    private final DateUnit unit;

    private DateLimit(int amount, DateUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    /** Throws IllegalArgumentException for text that is not "amount DAY|MONTH". */
    public static DateLimit of(String text) {
        // Splits on any run of whitespace, so "6   month" is accepted.
        String[] parts = text.trim().split("\\s+");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Not a date limit: " + text);
        }
        // parseInt's NumberFormatException is an IllegalArgumentException, as is valueOf's for an
        // unknown unit; Locale.ROOT keeps case mapping independent of the user's locale.
        return new DateLimit(Integer.parseInt(parts[0]), DateUnit.valueOf(parts[1].toUpperCase(Locale.ROOT)));
    }

    public int getAmount() {
        return amount;
    }

    public DateUnit getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return amount + " " + unit;
    }
}
