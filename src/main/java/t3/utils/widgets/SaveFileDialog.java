/*
 * Wraps an SWT save-mode FileDialog behind chained setters that each return this, so a caller sets
 * the name, start folder and filters in any order and then calls open. Confirmation before
 * overwriting is switched on once, at construction.
 */
package t3.utils.widgets;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.FileFilter;

/**
 * A save-file dialog that asks before overwriting; setFilterPath takes a file or a folder.
 */
public class SaveFileDialog {

    private final FileDialog dialog;

    public SaveFileDialog(Shell shell, String title) {
        dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setText(title);
        // setOverwrite(true) makes the dialog ask before returning a path whose file already
        // exists.
        dialog.setOverwrite(true);
    }

    public SaveFileDialog setFileName(String fileName) {
        dialog.setFileName(fileName);
        return this;
    }

    public SaveFileDialog setFilterPath(String path) {
        if (path != null) {
            File file = new File(path);
            // A folder is opened as is; any other path opens in its parent, e.g. "/data/out.csv"
            // opens in "/data", even when that file does not exist.
            dialog.setFilterPath(file.isDirectory() ? file.getPath() : file.getParent());
            // Only an existing file fills the name field, so for a missing path a name set earlier
            // is kept.
            if (file.isFile()) {
                dialog.setFileName(file.getName());
            }
        }
        return this;
    }

    public SaveFileDialog setFilters(FileFilter[] filters) {
        // Names and extensions come from the same array in the same order, so the i-th name labels
        // the i-th extension pattern.
        dialog.setFilterNames(Arrays.stream(filters).map(FileFilter::getName).toArray(String[]::new));
        dialog.setFilterExtensions(Arrays.stream(filters).map(FileFilter::getExtensions).toArray(String[]::new));
        return this;
    }

    /** The chosen path, or null when cancelled. */
    public String open() {
        return dialog.open();
    }
}
