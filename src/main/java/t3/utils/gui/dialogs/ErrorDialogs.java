package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal message boxes on the UI thread: errors, warnings, information and yes/no questions.
 */
public final class ErrorDialogs {
    private ErrorDialogs() {
    }

    public static void showError(Shell shell, String title, String message) {
        MessageDialog.openError(shell, title, message);
    }

    public static void showError(Shell shell, String title, Throwable error) {
        showError(shell, title, describe(error));
    }

    public static void showError(Shell shell, String title, String message, Throwable error) {
        showError(shell, title, message + "\n\n" + describe(error));
    }

    public static void showWarning(Shell shell, String title, String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    public static void showMessage(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    /** True when the user answers yes. */
    public static boolean confirm(Shell shell, String title, String message) {
        return MessageDialog.openQuestion(shell, title, message);
    }

    private static String describe(Throwable error) {
        return error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
    }
}
