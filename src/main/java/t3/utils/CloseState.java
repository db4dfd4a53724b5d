package t3.utils;

/**
 * What the user answered while tabs with unsaved changes close: a cancel keeps the tab open,
 * discard-all skips the prompt for the remaining tabs.
 */
public class CloseState {

    /** Title of the prompt. */
    public String title;

    /** Text of the close button; "Close tab" / "Close N tabs" when empty. */
    public String closeLabel;

    /**
     * Set when several tabs close at once. tabCount then supplies the N of the default label.
     */
    public boolean multipleTabs;

    public int tabCount;

    public boolean discardAll;

    public boolean cancelled;
}
