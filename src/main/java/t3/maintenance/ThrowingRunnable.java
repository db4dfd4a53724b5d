/*
 * Runs an action that may throw and, if it throws an Exception, shows an error dialog on the given
 * shell, posted asynchronously through PaintUtil instead of propagating. Errors are not caught.
 */
package t3.maintenance;

import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.PaintUtil;
import t3.utils.gui.dialogs.ErrorDialogs;

@FunctionalInterface
public interface ThrowingRunnable {
    void run() throws Exception;

    static void runAndReportError(ThrowingRunnable r, Shell shell) {
        try {
            r.run();
        } catch (Exception ex) {
            PaintUtil.asyncExec(() ->
                    ErrorDialogs.showError(shell, "Error", ex)
            );
        }
    }

}
