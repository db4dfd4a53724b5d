/*
 * Each CSV delimiter choice, with the character getDelimiter returns for it.
 */
package t3.utils.export.formatoptions;

/**
 * The field delimiters offered for CSV files.
 */
public enum DelimiterType {
    COMMA(','),
    SEMICOLON(';'),
    TAB('\t'),
    SPACE(' '),
    DOT('.'),
    AMPERSAND('&'),
    DASH('-'),
    SLASH('/');

    private final char delimiter;

    DelimiterType(char delimiter) {
        this.delimiter = delimiter;
    }

    public char getDelimiter() {
        return delimiter;
    }
}
