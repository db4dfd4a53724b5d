package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with unsaved changes when a tab closes.
 */
public final class UnsavedChangesDialog {

    private UnsavedChangesDialog() {
    }

    /**
     * Buttons: Save, Save to file (showSaveToFile), the close button (discards), Discard all
     * (multipleTabs), Cancel. With forceNewFile, Save means saving to a new file. Closing the
     * dialog counts as Cancel.
     */
    public static SaveChoice prompt(Shell shell, String closeButtonText, String message, boolean multipleTabs,
                                    boolean showSaveToFile, boolean forceNewFile) {
        List<String> labels = new ArrayList<>();
        // Labels and choices grow in step, so a button's index picks its choice.
        List<SaveChoice> choices = new ArrayList<>();
        labels.add("Save");
        // With forceNewFile, Save saves to a new file and the separate Save to file button is left
        // out.
        choices.add(forceNewFile ? SaveChoice.SAVE_AS_FILE : SaveChoice.SAVE);
        if (showSaveToFile && !forceNewFile) {
            labels.add("Save to file");
            choices.add(SaveChoice.SAVE_AS_FILE);
        }
        labels.add(closeButtonText);
        choices.add(SaveChoice.DISCARD);
        if (multipleTabs) {
            labels.add("Discard all");
            choices.add(SaveChoice.DISCARD_ALL);
        }
        labels.add("Cancel");
        choices.add(SaveChoice.CANCEL);
        MessageDialog dialog = new MessageDialog(shell, "Unsaved changes", null, message, MessageDialog.QUESTION,
                labels.toArray(new String[0]), 0);
        int answer = dialog.open();
        // Closing returns a negative code, which becomes CANCEL; e.g. with [Save, close, Cancel],
        // answer 1 is DISCARD.
        return answer < 0 || answer >= choices.size() ? SaveChoice.CANCEL : choices.get(answer);
    }
}
