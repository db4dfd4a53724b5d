/*
 * Wraps an SWT file dialog that lets the user pick several files: the title is set on
 * construction, filters may be set before opening, and openMultiple turns the picked names into
 * files.
 */
package t3.utils.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.FileFilter;

/**
 * An open-file dialog for one or more files.
 */
public class OpenFileDialog {

    private final FileDialog dialog;

    public OpenFileDialog(Shell shell, String title) {
        dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
        dialog.setText(title);
    }

    public OpenFileDialog setFilters(FileFilter[] filters) {
        // Names and extensions come from the same array in the same order, so each name lines up
        // with its extension pattern.
        dialog.setFilterNames(Arrays.stream(filters).map(FileFilter::getName).toArray(String[]::new));
        dialog.setFilterExtensions(Arrays.stream(filters).map(FileFilter::getExtensions).toArray(String[]::new));
        return this;
    }

    /** The chosen files; empty when cancelled. */
    public List<File> openMultiple() {
        List<File> files = new ArrayList<>();
        if (dialog.open() != null) {
            for (String name : dialog.getFileNames()) {
                // Each chosen name comes without its folder, so it is joined to the filter path,
                // the folder the dialog ended in.
                files.add(new File(dialog.getFilterPath(), name));
            }
        }
        return files;
    }
}
