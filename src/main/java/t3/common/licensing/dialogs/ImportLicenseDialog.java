package t3.common.licensing.dialogs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * Imports a licence file. A licence is only taken when its issuer can be verified; this build
 * holds no trusted issuer, so every file is refused with a message.
 */
public class ImportLicenseDialog {

    private final Shell shell;

    public ImportLicenseDialog(Shell shell) {
        this.shell = shell;
    }

    /**
     * @return {@link Window#OK} when a licence was imported, else {@link Window#CANCEL}
     */
    public int open() {
        FileDialog files = new FileDialog(shell, SWT.OPEN);
        files.setText("Import a License");
        String chosen = files.open();
        // Null when the user cancels the file chooser.
        if (chosen == null) {
            return Window.CANCEL;
        }
        try {
            // The file is read only so that an unreadable file gets its own message; its content
            // is not used.
            Files.readAllBytes(Path.of(chosen));
            ErrorDialogs.showError(shell, "Cannot Import the License",
                    "The license in " + chosen + " cannot be verified: no trusted license issuer is installed.");
        } catch (IOException e) {
            ErrorDialogs.showError(shell, "Cannot Import the License", "Cannot read " + chosen, e);
        }
        // Always CANCEL, so callers never see an import succeed.
        return Window.CANCEL;
    }
}
