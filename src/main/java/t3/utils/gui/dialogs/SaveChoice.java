package t3.utils.gui.dialogs;

/**
 * The answers to the unsaved-changes prompt.
 */
public enum SaveChoice {
    SAVE,
    SAVE_AS_FILE,
    DISCARD,
    DISCARD_ALL,
    /**
     * Also the answer when the dialog is closed without a button.
     */
    CANCEL
}
