package t3.utils.gui.dialogs.preferences;

/**
 * A value on a Preferences page that cannot be stored: the dialog shows the message and then puts
 * the focus where the value is typed.
 */
public class ValidationError {
    private final String title;
    private final String message;
    /**
     * Run by focus(); it must be non-null for focus() to be called.
     */
    private final Runnable focus;

    public ValidationError(String title, String message, Runnable focus) {
        this.title = title;
        this.message = message;
        this.focus = focus;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public void focus() {
        focus.run();
    }
}
