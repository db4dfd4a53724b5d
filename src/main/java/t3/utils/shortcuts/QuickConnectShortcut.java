package t3.utils.shortcuts;

/**
 * The key a saved connection can be opened with (Ctrl+Shift+digit); stored by name.
 */
public enum QuickConnectShortcut {
    /**
     * Digits 1 to 9 only; there is no constant for 0.
     */
    CTRL_SHIFT_1, CTRL_SHIFT_2, CTRL_SHIFT_3, CTRL_SHIFT_4, CTRL_SHIFT_5,
    CTRL_SHIFT_6, CTRL_SHIFT_7, CTRL_SHIFT_8, CTRL_SHIFT_9
}
