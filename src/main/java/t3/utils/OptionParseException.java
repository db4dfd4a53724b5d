package t3.utils;

/** A query option in the shell's input that cannot be turned into the driver's form. */
public class OptionParseException extends Exception {

    /**
     * Checked, so every caller that parses options must handle one that cannot be converted.
     */
    public OptionParseException(String message) {
        super(message);
    }
}
