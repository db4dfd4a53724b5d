package t3.utils.gui.dialogs.limits;

/** Unit of a history age limit. */
public enum DateUnit {
    /**
     * The names are the units DateLimit.of accepts; renaming one changes the text it parses.
     */
    DAY,
    MONTH
}
