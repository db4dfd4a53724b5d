/*
 * Static helpers around JFace MessageDialog. Each error variant that takes a Throwable folds its
 * message into the text and opens the same scrolling error box. Warnings, information and
 * questions use the stock JFace openers.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal message boxes on the UI thread: errors, warnings, information and yes/no questions.
 */
public final class ErrorDialogs {
    private ErrorDialogs() {
    }

    /** A long message (e.g. with a stack trace) scrolls in a box of at most half the screen's height, so OK stays in view. */
    public static void showError(Shell shell, String title, String message) {
        new MessageDialog(shell, title, null, message, MessageDialog.ERROR, 0, IDialogConstants.OK_LABEL) {
            @Override
            protected Control createMessageArea(Composite composite) {
                // Builds the icon and message area itself so the message can sit inside a scrolled
                // composite.
                Label icon = new Label(composite, SWT.NONE);
                icon.setImage(getImage());
                icon.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false, false));
                ScrolledComposite scroll = new ScrolledComposite(composite, SWT.V_SCROLL);
                // Sets the inherited messageLabel field, so JFace keeps its own reference to the
                // message label.
                messageLabel = new Label(scroll, SWT.WRAP);
                messageLabel.setText(message);
                scroll.setContent(messageLabel);
                // Wraps the label at JFace's minimum message width, converted from dialog units,
                // and lets its height follow the wrapped text.
                int width = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
                messageLabel.setSize(messageLabel.computeSize(width, SWT.DEFAULT));
                GridData size = new GridData(SWT.FILL, SWT.FILL, true, true);
                // Adds the scroll bar's width so the bar does not cover the wrapped text.
                size.widthHint = width + scroll.getVerticalBar().getSize().x;
                // For 1200 px of text on a 1000 px tall screen area the hint is min(1200, 500) =
                // 500, and the rest scrolls.
                size.heightHint = Math.min(messageLabel.getSize().y, composite.getDisplay().getClientArea().height / 2);
                scroll.setLayoutData(size);
                return composite;
            }
        }.open();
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
        // For an exception with no message, such as a bare NullPointerException, the dialog shows
        // "NullPointerException".
        return error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
    }
}
