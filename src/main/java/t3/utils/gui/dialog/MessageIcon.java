package t3.utils.gui.dialog;

import org.eclipse.jface.dialogs.MessageDialog;

/** The icon of a MessageDialog2, as JFace MessageDialog kinds. */
public enum MessageIcon {
    NONE(MessageDialog.NONE),
    ERROR(MessageDialog.ERROR),
    INFORMATION(MessageDialog.INFORMATION),
    QUESTION(MessageDialog.QUESTION),
    WARNING(MessageDialog.WARNING);

    /**
     * Passed to JFace MessageDialog as its dialog kind, which picks the image.
     */
    final int kind;

    MessageIcon(int kind) {
        this.kind = kind;
    }
}
